/*
 * Checks that each serializer from the serialization package writes a sample value as the expected
 * JSON text, and that reading that text back and writing it again gives the same text. It then
 * checks two edge cases: asking an already nullable serializer for a nullable one, and a
 * serializer that accepts no input.
 */
package com.bravatec.android.lib

import serialization.*
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.*
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Test

/**
 * The opt-in is needed for ubyteArrayOf, uintArrayOf, ulongArrayOf and ushortArrayOf.
 */
@OptIn(ExperimentalUnsignedTypes::class)
class LibrarySerializersTest {
    /**
     * Returns a lambda rather than running the checks, so rows can be collected in a list. The
     * second check compares re-encoded text, not decoded values, because arrays have no structural
     * equals.
     */
    private fun <T> row(s: KSerializer<T>, v: T, json: String) = {
        assertEquals(json, Json.encodeToString(s, v))
        assertEquals(json, Json.encodeToString(s, Json.decodeFromString(s, json)))
    }

    @Test fun builtInSerializersRoundTrip() {
        // Shared by the list row, the null row and the identity check below.
        val optInt = Int.builtinSerializer().nullableSerializer()
        // Rows only run in forEach, in list order, so the first failing row stops the rest.
        // Unsigned maxima such as 4294967295 must come out unsigned, and Duration is written as
        // ISO text like PT2S.
        listOf(
            row(String.builtinSerializer(), "a", "\"a\""), row(UByte.builtinSerializer(), 255u, "255"),
            row(UInt.builtinSerializer(), UInt.MAX_VALUE, "4294967295"),
            row(ULong.builtinSerializer(), ULong.MAX_VALUE, "18446744073709551615"),
            row(UShort.builtinSerializer(), 65535u, "65535"),
            row(booleanArraySerializer(), booleanArrayOf(true), "[true]"),
            row(byteArraySerializer(), byteArrayOf(-1), "[-1]"),
            row(charArraySerializer(), charArrayOf('x'), "[\"x\"]"),
            row(doubleArraySerializer(), doubleArrayOf(1.5), "[1.5]"),
            row(floatArraySerializer(), floatArrayOf(2.5f), "[2.5]"),
            row(intArraySerializer(), intArrayOf(1, 2), "[1,2]"),
            row(listSerializer(optInt), listOf(1, null), "[1,null]"),
            row(longArraySerializer(), longArrayOf(3), "[3]"),
            row(mapSerializer(String.builtinSerializer(), Int.builtinSerializer()), mapOf("k" to 1), "{\"k\":1}"),
            row(shortArraySerializer(), shortArrayOf(4), "[4]"),
            row(uByteArraySerializer(), ubyteArrayOf(200u), "[200]"),
            row(uIntArraySerializer(), uintArrayOf(1u), "[1]"), row(uLongArraySerializer(), ulongArrayOf(2u), "[2]"),
            row(uShortArraySerializer(), ushortArrayOf(65535u), "[65535]"), row(Unit.builtinSerializer(), Unit, "{}"),
            row(Duration.builtinSerializer(), 2.seconds, "\"PT2S\""), row(Boolean.builtinSerializer(), true, "true"),
            row(Byte.builtinSerializer(), -2, "-2"), row(Char.builtinSerializer(), 'c', "\"c\""),
            row(Double.builtinSerializer(), 0.25, "0.25"), row(Float.builtinSerializer(), 0.5f, "0.5"),
            row(Int.builtinSerializer(), -7, "-7"), row(Long.builtinSerializer(), 8, "8"),
            row(Short.builtinSerializer(), -3, "-3"),
            row(optInt, null, "null"),
        ).forEach { it() }
        // The cast only changes the static type; the call must hand back the very same instance.
        @Suppress("UNCHECKED_CAST") // already nullable: kept
        assertSame(optInt, (optInt as KSerializer<Int>).nullableSerializer())
        // Decoding fails even for valid JSON such as 1.
        assertThrows(SerializationException::class.java) { Json.decodeFromString(nothingSerializer(), "1") }
    }
}
