@file:JvmName("a_2")
@file:OptIn(ExperimentalSerializationApi::class, ExperimentalUnsignedTypes::class)

package ec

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

public fun String.Companion.A(): KSerializer<String> = String.serializer()

/**
 * Extensions on the companion objects give each listed type a lookup for its own serializer.
 */
public fun UByte.Companion.B(): KSerializer<UByte> = UByte.serializer()

public fun UInt.Companion.C(): KSerializer<UInt> = UInt.serializer()

public fun ULong.Companion.D(): KSerializer<ULong> = ULong.serializer()

public fun UShort.Companion.E(): KSerializer<UShort> = UShort.serializer()

public fun a(): KSerializer<BooleanArray> = BooleanArraySerializer()

public fun b(): KSerializer<ByteArray> = ByteArraySerializer()

public fun c(): KSerializer<CharArray> = CharArraySerializer()

public fun d(): KSerializer<DoubleArray> = DoubleArraySerializer()

public fun e(): KSerializer<FloatArray> = FloatArraySerializer()

public fun f(): KSerializer<IntArray> = IntArraySerializer()

/**
 * The element serializer handles every item, so a list of nullable items needs a serializer
 * already wrapped with p().
 */
public fun <T> g(elementSerializer: KSerializer<T>): KSerializer<List<T>> = ListSerializer(elementSerializer)

public fun h(): KSerializer<LongArray> = LongArraySerializer()

/**
 * Keys and values each use their own serializer; null keys or values need p() on that serializer.
 */
public fun <K, V> i(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map<K, V>> =
    MapSerializer(keySerializer, valueSerializer)

/**
 * Typed as Nothing, this serializer can never return a decoded value.
 */
public fun j(): KSerializer<Nothing> = NothingSerializer()

public fun k(): KSerializer<ShortArray> = ShortArraySerializer()

public fun l(): KSerializer<UByteArray> = UByteArraySerializer()

public fun m(): KSerializer<UIntArray> = UIntArraySerializer()

public fun n(): KSerializer<ULongArray> = ULongArraySerializer()

public fun o(): KSerializer<UShortArray> = UShortArraySerializer()

/**
 * Wraps the serializer so that it accepts null, unless its descriptor is already nullable.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> KSerializer<T>.p(): KSerializer<T?> =
    if (!descriptor.isNullable) nullable else this as KSerializer<T?>

public fun Unit.q(): KSerializer<Unit> = Unit.serializer()

public fun Duration.Companion.r(): KSerializer<Duration> = Duration.serializer()

public fun Boolean.Companion.s(): KSerializer<Boolean> = Boolean.serializer()

public fun Byte.Companion.t(): KSerializer<Byte> = Byte.serializer()

public fun Char.Companion.u(): KSerializer<Char> = Char.serializer()

public fun Double.Companion.v(): KSerializer<Double> = Double.serializer()

public fun Float.Companion.w(): KSerializer<Float> = Float.serializer()

public fun Int.Companion.x(): KSerializer<Int> = Int.serializer()

public fun Long.Companion.y(): KSerializer<Long> = Long.serializer()

public fun Short.Companion.z(): KSerializer<Short> = Short.serializer()
