/*
 * Configures the gp-planner WebView type, whose headers carry values read at call time and whose
 * JS proxy listener depends on the event type. The three lambdas run each time customHeaders is
 * called, so the headers reflect current values rather than those at construction. tabPosition is
 * handed only to the main-tab listener.
 */
package com.bravatec.android.lib.webview

import android.os.Build
import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bravatec.android.lib.webview.js.listeners.GpPlannerChatbotJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.GpPlannerLoginJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.GpPlannerMainTabJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.GpPlannerModalJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener

class GpPlannerType(
    appVersionName: String,
    private val tabPosition: Int? = null,
    private val connectionType: () -> String,
    private val experiments: () -> String,
    private val geoPreferencesId: () -> String
) : TkwwWebViewType(appVersionName) {
    override val appName: String = APP_NAME
    override val legacyJsProxyName: String = LEGACY_PROXY_NAME

    /**
     * Six entries; each lambda is invoked once per call, after the three version and user id
     * entries are set.
     */
    override fun customHeaders(customerUserId: String): Map<String, String> = mapOf(
        "x-app-users-android" to appVersionName,
        "x-app-users-android-version" to Build.VERSION.RELEASE,
        "x-app-users-android-customer-user-id" to customerUserId,
        "x-app-pref-geo-ip-id" to geoPreferencesId(),
        "x-app-connection-type" to connectionType(),
        "x-app-exp" to experiments()
    )

    override fun getJsProxyListener(
        type: JsProxyEvent.Type?,
        jsProxy: (JsProxyEvent) -> Unit
    ): TkwwJsProxyListener? = when (type) {
        JsProxyEvent.GpPlanner.CHAT_BOT -> GpPlannerChatbotJsProxyListener(jsProxy = jsProxy)
        JsProxyEvent.GpPlanner.LOGIN -> GpPlannerLoginJsProxyListener(jsProxy = jsProxy)
        JsProxyEvent.GpPlanner.MAIN_TAB -> GpPlannerMainTabJsProxyListener(
            jsProxy = jsProxy,
            tabPosition = tabPosition
        )
        JsProxyEvent.GpPlanner.MODAL -> GpPlannerModalJsProxyListener(jsProxy = jsProxy)
        else -> null
    }

    companion object {
        private const val APP_NAME = "gp-planner"
        private const val LEGACY_PROXY_NAME = "androidAppUsersProxy"
    }
}
