package com.bravatec.android.lib.webview

import android.os.Build
import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bravatec.android.lib.webview.js.listeners.TkPlannerFragmentJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.TkPlannerTrackingJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener

/**
 * Configures the tk-planner WebView type. The caller chooses the legacy proxy name and whether
 * custom headers are sent, and a listener is chosen by TkPlanner event type.
 */
class TkPlannerType(
    appVersionName: String,
    override val legacyJsProxyName: String = LEGACY_PROXY_NAME,
    override val sendCustomHeaders: Boolean
) : TkwwWebViewType(appVersionName) {
    override val appName: String = APP_NAME

    /**
     * Holds only the two version entries; customerUserId is accepted but not sent.
     */
    override fun customHeaders(customerUserId: String): Map<String, String> = mapOf(
        "x-tk-app-users-android" to appVersionName,
        "x-tk-app-users-android-version" to Build.VERSION.RELEASE
    )

    override fun getJsProxyListener(
        type: JsProxyEvent.Type?,
        jsProxy: (JsProxyEvent) -> Unit
    ): TkwwJsProxyListener? = when (type) {
        JsProxyEvent.TkPlanner.FRAGMENT -> TkPlannerFragmentJsProxyListener(
            jsProxy = jsProxy
        )

        JsProxyEvent.TkPlanner.TRACKING -> TkPlannerTrackingJsProxyListener(
            jsProxy = jsProxy
        )

        else -> null
    }

    companion object {
        private const val APP_NAME = "tk-planner"
        private const val LEGACY_PROXY_NAME = "androidAppTKPlannerProxy"
    }
}
