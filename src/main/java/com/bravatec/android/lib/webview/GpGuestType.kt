/*
 * Gives the gp-guest WebView type its app name, legacy proxy name, headers and JS proxy listener,
 * each overriding a TkwwWebViewType member.
 */
package com.bravatec.android.lib.webview

import android.os.Build
import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bravatec.android.lib.webview.js.listeners.GpGuestJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener

class GpGuestType(appVersionName: String) : TkwwWebViewType(appVersionName) {
    override val appName: String = APP_NAME
    override val legacyJsProxyName: String = LEGACY_PROXY_NAME

    /**
     * Builds a new map on each call; the keys differ from GpBusinessType's only in their prefix,
     * and customerUserId is sent as given.
     */
    override fun customHeaders(customerUserId: String): Map<String, String> = mapOf(
        "x-app-wedshoots-android" to appVersionName,
        "x-app-wedshoots-android-version" to Build.VERSION.RELEASE,
        "x-app-wedshoots-android-customer-user-id" to customerUserId,
    )

    /**
     * The type argument is not read, so one listener class serves every event.
     */
    override fun getJsProxyListener(
        type: JsProxyEvent.Type?,
        jsProxy: (JsProxyEvent) -> Unit
    ): TkwwJsProxyListener = GpGuestJsProxyListener(
        jsProxy = jsProxy
    )

    companion object {
        private const val APP_NAME = "gp-guest"
        private const val LEGACY_PROXY_NAME = "androidAppWedshootsProxy"
    }
}
