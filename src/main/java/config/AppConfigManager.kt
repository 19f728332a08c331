package config

import android.content.Context
import flags.FlagSystemManager
import java.net.URL
import kotlin.concurrent.thread
import logging.AppLogger
import org.json.JSONObject
import res.R

object AppConfigManager {
    /**
     * Fetches the app's flags from the API in the background and keeps them for FlagSystemManager.
     * A failed fetch keeps the flags as they were.
     */
    fun updateConfiguration(context: Context) {
        val url = context.getString(R.string.api_base_url) + "/app/config"
        thread {
            runCatching {
                val config = JSONObject(URL(url).readText())
                val editor = FlagSystemManager.preferences(context).edit()
                config.keys().forEach { editor.putBoolean(it, config.getBoolean(it)) }
                editor.commit()
            }.onFailure {
                AppLogger.tag("CONFIG").debug("updateConfiguration failed: $it")
            }
        }
    }
}
