package flags

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's flags as AppConfigManager last fetched them: a web tab for each position, on until the
 * configuration says otherwise, and notifications v2, off until it says otherwise.
 */
class FlagSystemManager(context: Context) {
    private val preferences: SharedPreferences = preferences(context)

    fun isHomeWebTabEnabled(): Boolean = preferences.getBoolean("homeWebTab", true)
    fun isLeadsWebTabEnabled(): Boolean = preferences.getBoolean("leadsWebTab", true)
    fun isMessagesWebTabEnabled(): Boolean = preferences.getBoolean("messagesWebTab", true)
    fun isFavouritesWebTabEnabled(): Boolean = preferences.getBoolean("favouritesWebTab", true)
    fun isProfileWebTabEnabled(): Boolean = preferences.getBoolean("profileWebTab", true)
    fun isNotificationsV2Enabled(): Boolean = preferences.getBoolean("notificationsV2", false)

    companion object {
        fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences("flags", Context.MODE_PRIVATE)
    }
}
