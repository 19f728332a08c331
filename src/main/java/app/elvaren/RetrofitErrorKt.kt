package app.elvaren

import retrofit.RetrofitError

/**
 * Any failure reading the error body is printed and turned into an empty string.
 */
internal fun RetrofitError.bodyToString(): String = try {
    getBodyAs(Any::class.java).toString()
} catch (t: Throwable) {
    t.printStackTrace()
    ""
}
