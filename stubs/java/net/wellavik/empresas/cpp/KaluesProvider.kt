// Stand-in for the app's native library that hides its credentials: it gives plain, non-secret
// local values for the push Firebase app, enough for it to start here.
package net.wellavik.empresas.cpp

object KaluesProvider {
    /** Application id of the push Firebase app. */
    fun a(): String = "1:000000000000:android:0000000000000000"

    /** API key of the push Firebase app. */
    fun b(): String = "local-stand-in-api-key"
}
