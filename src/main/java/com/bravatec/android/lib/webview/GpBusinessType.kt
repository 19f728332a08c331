/*
 * Describes one app's WebView setup. It takes the app and legacy proxy names from the companion
 * constants. It builds request headers from the app version, the OS release and a customer user
 * id. It always supplies a single kind of JS proxy listener.
 */
package com.bravatec.android.lib.webview

import android.os.Build
import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bravatec.android.lib.webview.js.listeners.GpBusinessJsProxyListener
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener

/**
 * Class that contains the type represented by the AppVendors in webviews.
 */
class GpBusinessType(appVersionName: String) : TkwwWebViewType(appVersionName) {
    override val appName: String = APP_NAME
    override val legacyJsProxyName: String = LEGACY_PROXY_NAME

    override fun customHeaders(customerUserId: String): Map<String, String> = mapOf(
        "x-app-vendors-android" to appVersionName,
        "x-app-vendors-android-version" to Build.VERSION.RELEASE,
        "x-app-vendors-android-customer-user-id" to customerUserId,
    )

    /**
     * Ignores type, so every event type gets a new GpBusinessJsProxyListener wrapping the same
     * jsProxy callback.
     */
    override fun getJsProxyListener(
        type: JsProxyEvent.Type?,
        jsProxy: (JsProxyEvent) -> Unit
    ): TkwwJsProxyListener = GpBusinessJsProxyListener(
        jsProxy = jsProxy
    )

    companion object {
        private const val APP_NAME = "gp-business"
        private const val LEGACY_PROXY_NAME = "androidAppVendorsProxy"
    }
}
