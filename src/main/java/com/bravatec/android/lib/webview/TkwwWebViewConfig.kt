/*
 * Holds the values handed to TkwwWebView.prepare, grouped into nested classes: Settings,
 * WebViewClient hooks and WebChromeClient hooks. Every property is a val, so a config does not
 * change after it is built. Every hook defaults to null, so a caller passes only what it needs;
 * the web screen fragment, for example, sets just a user agent, onPageStarted and
 * onShouldOverride, and keeps the default WebChromeClient.
 */
package com.bravatec.android.lib.webview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebChromeClient as AndroidWebChromeClient

/**
 * Everything TkwwWebView.prepare sets up: root URL, type, settings and the hooks of its clients.
 * Every hook is optional; without one the WebView's default applies.
 */
class TkwwWebViewConfig(
    val rootUrl: String,
    val type: TkwwWebViewType,
    val settings: Settings = Settings(),
    val webViewClient: WebViewClient = WebViewClient(),
    val webChromeClient: WebChromeClient = WebChromeClient()
) {
    /**
     * Defaults of Settings(): JavaScript, DOM storage and database on; mixed content never
     * allowed; zoom controls off; wide viewport with overview mode; LOAD_DEFAULT caching; no
     * multiple windows or automatic window opening. userAgent is null unless given, and
     * layoutAlgorithm is null unless set.
     */
    class Settings(
        val isGeolocationEnabled: Boolean = false,
        val isJavaScriptEnabled: Boolean = true,
        val mixedContentMode: Int = WebSettings.MIXED_CONTENT_NEVER_ALLOW,
        val isDomStorageEnabled: Boolean = true,
        val isDatabaseEnabled: Boolean = true,
        val isStandardUserAgent: Boolean = false,
        val userAgent: String? = null,
        val onUserAgentChanged: ((String) -> Unit)? = null,
        val builtInZoomControls: Boolean = false,
        val displayZoomControls: Boolean = false,
        val useWideViewPort: Boolean = true,
        val loadWithOverviewMode: Boolean = true,
        val layoutAlgorithm: WebSettings.LayoutAlgorithm? = null,
        val cacheMode: Int = WebSettings.LOAD_DEFAULT,
        val supportMultipleWindows: Boolean = false,
        val javaScriptCanOpenWindowsAutomatically: Boolean = false
    )

    /**
     * onShouldOverride gets the URL, a call that loads it here with the custom headers, and one
     * that leaves it to the default.
     */
    class WebViewClient(
        val doUpdateVisitedHistory: ((url: String, isReload: Boolean) -> Unit)? = null,
        val onPageCommitVisible: (() -> Unit)? = null,
        val onPageFinished: ((url: String?) -> Unit)? = null,
        val onPageStarted: ((url: String?, favicon: Bitmap?) -> Unit)? = null,
        val onReceivedError: ((url: String?, errorCode: Int?, description: String?) -> Unit)? = null,
        val onReceivedHttpError: ((WebResourceRequest?, WebResourceResponse?) -> Unit)? = null,
        val onReceivedSslError: ((SslErrorHandler?, SslError?) -> Unit)? = null,
        val shouldInterceptRequest: ((WebResourceRequest?, () -> WebResourceResponse?) -> WebResourceResponse?)? = null,
        val onShouldOverride: ((url: String?, loadWithHeaders: (String) -> Boolean, default: () -> Boolean) -> Boolean)? = null
    )

    /**
     * The hooks take the arguments of the matching android.webkit.WebChromeClient callbacks,
     * without the WebView. onShowCustomView also receives a WebChromeClient of this config, and
     * onProgressChanged gets the progress as an Int.
     */
    class WebChromeClient(
        val onCloseWindow: (() -> Unit)? = null,
        val onCreateWindow: ((Message?) -> Boolean)? = null,
        val onGeolocationPermissionsShowPrompt: ((String?, GeolocationPermissions.Callback?) -> Unit)? = null,
        val onHideCustomView: (() -> Unit)? = null,
        val onJsBeforeUnload: ((JsResult?) -> Boolean)? = null,
        val onJsConfirm: ((url: String?, message: String?, JsResult?) -> Boolean)? = null,
        val onProgressChanged: ((Int) -> Unit)? = null,
        val onReceivedTitle: ((String?) -> Unit)? = null,
        val onShowCustomView: ((View?, AndroidWebChromeClient.CustomViewCallback?, WebChromeClient) -> Unit)? = null,
        val onShowFileChooser: ((ValueCallback<Array<Uri>>?, AndroidWebChromeClient.FileChooserParams?) -> Boolean)? = null
    )
}
