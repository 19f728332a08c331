package com.bravatec.android.lib

import ec.*
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.*
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Test

@OptIn(ExperimentalUnsignedTypes::class)
class LibrarySerializersTest {
    private fun <T> row(s: KSerializer<T>, v: T, json: String) = {
        assertEquals(json, Json.encodeToString(s, v))
        assertEquals(json, Json.encodeToString(s, Json.decodeFromString(s, json)))
    }

    @Test fun builtInSerializersRoundTrip() {
        val optInt = Int.x().p()
        listOf(
            row(String.A(), "a", "\"a\""), row(UByte.B(), 255u, "255"), row(UInt.C(), UInt.MAX_VALUE, "4294967295"),
            row(ULong.D(), ULong.MAX_VALUE, "18446744073709551615"), row(UShort.E(), 65535u, "65535"),
            row(a(), booleanArrayOf(true), "[true]"), row(b(), byteArrayOf(-1), "[-1]"), row(c(), charArrayOf('x'), "[\"x\"]"),
            row(d(), doubleArrayOf(1.5), "[1.5]"), row(e(), floatArrayOf(2.5f), "[2.5]"), row(f(), intArrayOf(1, 2), "[1,2]"),
            row(g(optInt), listOf(1, null), "[1,null]"), row(h(), longArrayOf(3), "[3]"),
            row(i(String.A(), Int.x()), mapOf("k" to 1), "{\"k\":1}"), row(k(), shortArrayOf(4), "[4]"),
            row(l(), ubyteArrayOf(200u), "[200]"), row(m(), uintArrayOf(1u), "[1]"), row(n(), ulongArrayOf(2u), "[2]"),
            row(o(), ushortArrayOf(65535u), "[65535]"), row(Unit.q(), Unit, "{}"), row(Duration.r(), 2.seconds, "\"PT2S\""),
            row(Boolean.s(), true, "true"), row(Byte.t(), -2, "-2"), row(Char.u(), 'c', "\"c\""), row(Double.v(), 0.25, "0.25"),
            row(Float.w(), 0.5f, "0.5"), row(Int.x(), -7, "-7"), row(Long.y(), 8, "8"), row(Short.z(), -3, "-3"),
            row(optInt, null, "null"),
        ).forEach { it() }
        @Suppress("UNCHECKED_CAST") // already nullable: kept
        assertSame(optInt, (optInt as KSerializer<Int>).p())
        assertThrows(SerializationException::class.java) { Json.decodeFromString(j(), "1") }
    }
}
