/*
 * The contract for push setup: checking Play services, accepting tokens and registering devices
 * with an optional result callback.
 */
package app.elvaren

interface PushRegistrar {
    fun isPlayServicesAvailable(): Boolean
    fun handleToken(token: String)
    fun registerDevice(
        token: String,
        oldToken: String?,
        callback: ((Boolean) -> Unit)? = null
    )
}
