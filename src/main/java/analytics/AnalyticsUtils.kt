/*
 * Logs each named event and its values at debug level under the ANALYTICS tag, then hands the
 * event to the AppsFlyer SDK instance.
 */
package analytics

import android.content.Context
import com.appsflyer.AppsFlyerLib
import logging.AppLogger

/**
 * Sends the app's events to AppsFlyer.
 */
class AnalyticsUtils(private val context: Context) {
    fun trackEvent(name: String, values: Map<String, Any> = emptyMap()) {
        AppLogger.tag(TAG).debug("$name $values")
        AppsFlyerLib.getInstance().logEvent(context, name, values)
    }

    companion object {
        const val TAG = "ANALYTICS"
    }
}
