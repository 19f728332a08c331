/*
 * Exposes kotlinx.serialization's serializers for built-in types under uniform names:
 * builtinSerializer extensions for primitives, unsigned types, String, Duration and Unit, and
 * plain functions for primitive and unsigned arrays, lists, maps and Nothing. Each one delegates
 * to the library. List and map serializers are built from the serializers of their elements, and
 * nullableSerializer wraps any of them to allow null. The file-level opt-in covers the
 * experimental serialization and unsigned-type APIs these calls use.
 */
@file:OptIn(ExperimentalSerializationApi::class, ExperimentalUnsignedTypes::class)

package serialization

import kotlin.time.Duration

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.BooleanArraySerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.CharArraySerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.LongArraySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.ShortArraySerializer
import kotlinx.serialization.builtins.UByteArraySerializer
import kotlinx.serialization.builtins.UIntArraySerializer
import kotlinx.serialization.builtins.ULongArraySerializer
import kotlinx.serialization.builtins.UShortArraySerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

// Serializers for built-in types.

public fun String.Companion.builtinSerializer(): KSerializer<String> = String.serializer()

/**
 * Extensions on the companion objects give each listed type a lookup for its own serializer.
 */
public fun UByte.Companion.builtinSerializer(): KSerializer<UByte> = UByte.serializer()

public fun UInt.Companion.builtinSerializer(): KSerializer<UInt> = UInt.serializer()

public fun ULong.Companion.builtinSerializer(): KSerializer<ULong> = ULong.serializer()

public fun UShort.Companion.builtinSerializer(): KSerializer<UShort> = UShort.serializer()

/**
 * Array serializers take no element serializer, because the array type fixes the element type.
 */
public fun booleanArraySerializer(): KSerializer<BooleanArray> = BooleanArraySerializer()

public fun byteArraySerializer(): KSerializer<ByteArray> = ByteArraySerializer()

public fun charArraySerializer(): KSerializer<CharArray> = CharArraySerializer()

public fun doubleArraySerializer(): KSerializer<DoubleArray> = DoubleArraySerializer()

public fun floatArraySerializer(): KSerializer<FloatArray> = FloatArraySerializer()

public fun intArraySerializer(): KSerializer<IntArray> = IntArraySerializer()

/**
 * The element serializer handles every item, so a list of nullable items needs a serializer
 * already wrapped with nullableSerializer().
 */
public fun <T> listSerializer(elementSerializer: KSerializer<T>): KSerializer<List<T>> = ListSerializer(elementSerializer)

public fun longArraySerializer(): KSerializer<LongArray> = LongArraySerializer()

/**
 * Keys and values each use their own serializer; null keys or values need nullableSerializer() on
 * that serializer.
 */
public fun <K, V> mapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map<K, V>> =
    MapSerializer(keySerializer, valueSerializer)

/**
 * Typed as Nothing, this serializer can never return a decoded value.
 */
public fun nothingSerializer(): KSerializer<Nothing> = NothingSerializer()

public fun shortArraySerializer(): KSerializer<ShortArray> = ShortArraySerializer()

/**
 * The unsigned array types need the ExperimentalUnsignedTypes opt-in declared at the top of the
 * file.
 */
public fun uByteArraySerializer(): KSerializer<UByteArray> = UByteArraySerializer()

public fun uIntArraySerializer(): KSerializer<UIntArray> = UIntArraySerializer()

public fun uLongArraySerializer(): KSerializer<ULongArray> = ULongArraySerializer()

public fun uShortArraySerializer(): KSerializer<UShortArray> = UShortArraySerializer()

/**
 * Wraps the serializer so that it accepts null, unless its descriptor is already nullable.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> KSerializer<T>.nullableSerializer(): KSerializer<T?> =
    if (!descriptor.isNullable) nullable else this as KSerializer<T?>

/**
 * Unit has no companion, so this extension sits on the Unit object itself and is called as
 * Unit.builtinSerializer().
 */
public fun Unit.builtinSerializer(): KSerializer<Unit> = Unit.serializer()

/**
 * The library encodes a Duration as an ISO-8601 duration string.
 */
public fun Duration.Companion.builtinSerializer(): KSerializer<Duration> = Duration.serializer()

/**
 * Primitive serializers write the value as the format's matching primitive.
 */
public fun Boolean.Companion.builtinSerializer(): KSerializer<Boolean> = Boolean.serializer()

public fun Byte.Companion.builtinSerializer(): KSerializer<Byte> = Byte.serializer()

public fun Char.Companion.builtinSerializer(): KSerializer<Char> = Char.serializer()

/**
 * Floating-point values use the format's own encoding, and a format may reject NaN or infinity.
 */
public fun Double.Companion.builtinSerializer(): KSerializer<Double> = Double.serializer()

public fun Float.Companion.builtinSerializer(): KSerializer<Float> = Float.serializer()

public fun Int.Companion.builtinSerializer(): KSerializer<Int> = Int.serializer()

public fun Long.Companion.builtinSerializer(): KSerializer<Long> = Long.serializer()

public fun Short.Companion.builtinSerializer(): KSerializer<Short> = Short.serializer()
