package push

import android.preference.PreferenceManager
import net.wellavik.empresas.MainApplication

/**
 * Keeps the push tokens: the v1 token under sharedPreferencesToken, which the heartbeat reads, and
 * the v2 token with the one it replaced, for PushRegistrar.registerDevice.
 */
@Suppress("DEPRECATION")
object DeviceTokenHandler {
    private const val V1_TOKEN = "sharedPreferencesToken"
    private const val V2_TOKEN = "sharedPreferencesTokenV2"
    private const val V2_OLD_TOKEN = "sharedPreferencesOldTokenV2"

    private val preferences
        get() = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance)

    val v2Token: String?
        get() = preferences.getString(V2_TOKEN, null)

    val oldV2Token: String?
        get() = preferences.getString(V2_OLD_TOKEN, null)

    fun handleV1Token(token: String) {
        preferences.edit().putString(V1_TOKEN, token).apply()
    }

    /**
     * A new token moves the kept one to the old slot; the same token again changes nothing.
     */
    fun handleV2Token(token: String) {
        val current = v2Token
        if (current == token) return
        preferences.edit().putString(V2_TOKEN, token).putString(V2_OLD_TOKEN, current).apply()
    }
}
