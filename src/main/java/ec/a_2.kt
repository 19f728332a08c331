@file:JvmName("a_2")

package ec

import dc.b_2

import hc.e_2
import hc.g1_2
import hc.g_2
import hc.h0_2
import hc.h1_2
import hc.h_2
import hc.i1_2
import hc.j_2
import hc.k0_2
import hc.k_2
import hc.l0_2
import hc.l1_2
import hc.m1_2
import hc.n_2
import hc.o1_2
import hc.o_2
import hc.p1_2
import hc.q0_2
import hc.r0_2
import hc.r1_2
import hc.s1_2
import hc.s_2
import hc.t_2
import hc.u1_2
import hc.u_2
import hc.v1_2
import hc.w1_2
import hc.x_2

import mb.b0_2
import mb.c_2
import mb.d_2
import mb.f_2
import mb.q_2

import za.a0_2
import za.d0_2
import za.e0_2
import za.g0_2
import za.y_2
import za.z_2

// Serializers for built-in types.

public fun b0_2.A(): b_2<String> = i1_2.a

/**
 * Extensions on the nested a_2 types give each listed type a lookup for its own serializer.
 */
public fun y_2.a_2.B(): b_2<y_2> = m1_2.a

public fun a0_2.a_2.C(): b_2<a0_2> = p1_2.a

public fun d0_2.a_2.D(): b_2<d0_2> = s1_2.a

public fun g0_2.a_2.E(): b_2<g0_2> = v1_2.a

public fun a(): b_2<BooleanArray> = g_2.c

public fun b(): b_2<ByteArray> = j_2.c

public fun c(): b_2<CharArray> = n_2.c

public fun d(): b_2<DoubleArray> = s_2.c

public fun e(): b_2<FloatArray> = x_2.c

public fun f(): b_2<IntArray> = hc.d0_2.c

/**
 * The element serializer handles every item, so a list of nullable items needs a serializer
 * already wrapped with p().
 */
public fun <T> g(elementSerializer: b_2<T>): b_2<List<T>> = e_2(elementSerializer)

public fun h(): b_2<LongArray> = k0_2.c

/**
 * Keys and values each use their own serializer; null keys or values need p() on that serializer.
 */
public fun <K, V> i(keySerializer: b_2<K>, valueSerializer: b_2<V>): b_2<Map<K, V>> =
    h0_2(keySerializer, valueSerializer)

/**
 * Typed as Nothing, this serializer can never return a decoded value.
 */
public fun j(): b_2<Nothing> = q0_2.a

public fun k(): b_2<ShortArray> = g1_2.c

public fun l(): b_2<z_2> = l1_2.c

public fun m(): b_2<za.b0_2> = o1_2.c

public fun n(): b_2<e0_2> = r1_2.c

public fun o(): b_2<za.h0_2> = u1_2.c

/**
 * Wraps the serializer so that it accepts null, unless its descriptor is already nullable.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Any> b_2<T>.p(): b_2<T?> =
    if (!a().i()) r0_2(this) else this as b_2<T?>

public fun Unit.q(): b_2<Unit> = w1_2.b

public fun kotlin.time.a_2.a_3.r(): b_2<kotlin.time.a_2> = u_2.a

public fun c_2.s(): b_2<Boolean> = h_2.a

public fun d_2.t(): b_2<Byte> = k_2.a

public fun f_2.u(): b_2<Char> = o_2.a

public fun mb.j_2.v(): b_2<Double> = t_2.a

public fun mb.k_2.w(): b_2<Float> = hc.y_2.a

public fun q_2.x(): b_2<Int> = hc.e0_2.a

public fun mb.s_2.y(): b_2<Long> = l0_2.a

public fun mb.a0_2.z(): b_2<Short> = h1_2.a
