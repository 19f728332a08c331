package com.bravatec.android.lib.android.extensions

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import java.io.Serializable

/**
 * Lazily returns the result of [Bundle.getArgument] for the given key.
 */
inline fun <reified T : Any> Bundle.lazyArgument(key: String, default: T): Lazy<T> = lazy { getArgument(key, default) }

/**
 * Lazily returns the result of [Bundle.getArgumentOrNull] for the given key.
 */
inline fun <reified T : Any> Bundle.lazyArgumentOrNull(key: String): Lazy<T?> = lazy { getArgumentOrNull<T>(key) }

/**
 * Null-safe version of [Bundle.getArgumentOrNull], this will return [default] if the value is null.
 */
inline fun <reified T : Any> Bundle.getArgument(key: String, default: T): T {
    return getArgumentOrNull<T>(key) ?: default
}

/**
 * Returns the value associated with the given key, or [default] if the
 * mapping of the desired type doesn't exist in the bundle.
 */
inline fun <reified T : Any> Bundle.getArgumentOrNull(key: String, default: T? = null): T? {
    // The trailing as? T turns a stored value of another type into null instead of throwing. For
    // the primitive branches a missing key yields the given default or zero/false, never null.
    return when (T::class) {
        Boolean::class -> getBoolean(key, default as? Boolean ?: false)
        Byte::class -> getByte(key, default as? Byte ?: 0)
        Char::class -> getChar(key, default as? Char ?: 0.toChar())
        Double::class -> getDouble(key, default as? Double ?: 0.toDouble())
        Float::class -> getFloat(key, default as? Float ?: 0.toFloat())
        Int::class -> getInt(key, default as? Int ?: 0)
        Long::class -> getLong(key, default as? Long ?: 0)
        Short::class -> getShort(key, default as? Short ?: 0)

        String::class -> getString(key) ?: default
        // Lists and arrays are read as Serializable. Only the trailing as? T checks the element or
        // collection type.
        List::class, Array<Any>::class, ArrayList::class -> if (isTiramisuOrGreater) {
            getSerializable(key, Serializable::class.java) ?: default
        } else {
            @Suppress("DEPRECATION")
            (getSerializable(key) ?: default)
        }
        Bundle::class -> getBundle(key) ?: default

        BooleanArray::class -> getBooleanArray(key) ?: default
        ByteArray::class -> getByteArray(key) ?: default
        CharArray::class -> getCharArray(key) ?: default
        DoubleArray::class -> getDoubleArray(key) ?: default
        FloatArray::class -> getFloatArray(key) ?: default
        IntArray::class -> getIntArray(key) ?: default
        LongArray::class -> getLongArray(key) ?: default

        Size::class -> getSize(key) ?: default
        SizeF::class -> getSizeF(key) ?: default
        ShortArray::class -> getShortArray(key) ?: default

        else -> {
            // Accepts any Parcelable subtype. On Tiramisu the lookup passes Parcelable, not T, so
            // a subtype mismatch is again caught only by the final cast.
            if (Parcelable::class.java.isAssignableFrom(T::class.java)) {
                if (isTiramisuOrGreater) {
                    getParcelable(key, Parcelable::class.java) ?: default
                } else {
                    @Suppress("DEPRECATION")
                    (getParcelable(key) ?: default)
                }
            } else {
                // Unsupported types are logged and always return null, not default.
                Log.e("lazyArgument", "Argument of type ${T::class.simpleName} not accepted.")
                null
            }
        }
    } as? T
}

/**
 * API-aware version of [Bundle.getParcelable]
 *
 * @param key The key of the bundle
 * @param default The value returned if the [key] does not exists. It's null by default.
 *
 * @return The value present in [key]. If the API version is equal or newer than Tiramisu,
 * [Class<T>] will be passed to the [Bundle.getParcelable] functionality. Otherwise, it will be ignored.
 * */
inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String, default: T? = null): T? {
    return if (isTiramisuOrGreater) {
        getParcelable(key, T::class.java)
    } else {
        // With reified T, this as T? is a checked cast, so a value of another Parcelable type
        // throws ClassCastException rather than falling back to default.
        @Suppress("DEPRECATION")
        getParcelable<Parcelable>(key) as T?
    } ?: default
}

/**
 * API-aware version of [Bundle.getSerializable]
 *
 * @param key The key of the bundle
 * @param default The value returned if the [key] does not exists. It's null by default.
 *
 * @return The value present in [key]. If the API version is equal or newer than Tiramisu,
 * [Class<T>] will be passed to the [Bundle.getSerializable] functionality. Otherwise, it will be ignored.
 * */
inline fun <reified T : Serializable> Bundle.getSerializableCompat(key: String, default: T? = null): T? {
    return if (isTiramisuOrGreater) {
        getSerializable(key, T::class.java)
    } else {
        // A value of another Serializable type throws ClassCastException here instead of returning
        // default.
        @Suppress("DEPRECATION")
        getSerializable(key) as T?
    } ?: default
}
