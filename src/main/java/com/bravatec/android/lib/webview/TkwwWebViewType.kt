package com.bravatec.android.lib.webview

import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener

/**
 * What an app of the company is to its web views: its name and version for the user agent, its
 * headers and the JS proxies it exposes.
 */
abstract class TkwwWebViewType(val appVersionName: String) {
    abstract val appName: String
    abstract val legacyJsProxyName: String
    open val jsProxyName: String = JS_PROXY_NAME
    open val sendCustomHeaders: Boolean = true

    abstract fun customHeaders(customerUserId: String): Map<String, String>

    abstract fun getJsProxyListener(
        type: JsProxyEvent.Type?,
        jsProxy: (JsProxyEvent) -> Unit
    ): TkwwJsProxyListener?

    companion object {
        private const val JS_PROXY_NAME = "tkwwJsProxy"
    }
}
