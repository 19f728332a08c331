/*
 * Sets up the the-bump WebView type, which sends no custom headers and uses one listener for every
 * event type.
 */
package com.bravatec.android.lib.webview

import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bravatec.android.lib.webview.js.listeners.TheBumpJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener

class TheBumpType(appVersionName: String) : TkwwWebViewType(appVersionName) {
    override val appName: String = APP_NAME
    override val legacyJsProxyName: String = ""

    /**
     * customerUserId is ignored; callers always get an empty map.
     */
    override fun customHeaders(customerUserId: String): Map<String, String> = emptyMap()

    /**
     * Never returns null, whatever type is passed.
     */
    override fun getJsProxyListener(
        type: JsProxyEvent.Type?,
        jsProxy: (JsProxyEvent) -> Unit
    ): TkwwJsProxyListener = TheBumpJsProxyListener(
        jsProxy = jsProxy
    )

    companion object {
        private const val APP_NAME = "the-bump"
    }
}
