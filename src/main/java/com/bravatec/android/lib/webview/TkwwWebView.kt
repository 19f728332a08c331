/*
 * A WebView subclass that sets itself up from a TkwwWebViewConfig and adds the type's custom
 * headers to URL loads. prepare must run before loadUrl, handleOverrideUrl or the standard user
 * agent is used, because those read the lateinit type that only prepare assigns. prepare also
 * installs a WebViewClient and a WebChromeClient built here. Each forwards platform events to
 * optional lambdas on the config and uses the platform default when a lambda is null. Helpers add
 * back navigation that skips blank pages, home detection against rootUrl, and JavaScript
 * evaluation on the UI thread.
 */
package com.bravatec.android.lib.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravatec.android.lib.webview.extensions.getActivity

/**
 * By default customerUserId is read from Settings.Secure.ANDROID_ID, hence the lint suppression;
 * it is only passed to type.customHeaders when headers are built.
 */
@SuppressLint("HardwareIds")
class TkwwWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle,
    private val customerUserId: String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )
) : WebViewNestedScrolling(context, attrs, defStyleAttr) {

    /**
     * Assigned only in prepare(TkwwWebViewConfig); reading it earlier, for example in loadUrl,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var type: TkwwWebViewType
    var rootUrl: String = ""
        set(value) {
            // Empty strings are ignored, so an empty rootUrl in a later config keeps the previous
            // value that isHome compares against.
            if (value.isNotEmpty()) field = value
        }

    /**
     * Builds "tkww <appName>/android/<appVersionName>" and appends the given agent after a space
     * when it is non-null; appName "shop", version "2.1" and agent "Mozilla/5.0" give "tkww
     * shop/android/2.1 Mozilla/5.0".
     */
    private fun formatUnifiedUserAgent(
        type: TkwwWebViewType,
        defaultUserAgent: String?
    ): String = buildString {
        append("tkww ${type.appName}/android/${type.appVersionName}")
        if (defaultUserAgent != null) {
            append(" $defaultUserAgent")
        }
    }

    /**
     * Loads the URL itself with the custom headers and always returns true, so the WebView does
     * not also run its own navigation for that URL.
     */
    internal fun handleOverrideUrl(view: WebView, url: String): Boolean {
        val headers = mutableMapOf<String, String>()
        if (type.sendCustomHeaders) {
            headers.putAll(type.customHeaders(customerUserId))
        }
        view.loadUrl(url, headers)
        return true
    }

    /**
     * The caller's onLoadUrl runs after history and cache are cleared but before pause and
     * destroy, which is the last point where the view can still load something; the view must not
     * be used after this returns.
     */
    fun destroyWebView(onLoadUrl: () -> Unit) {
        this.removeAllViews()
        this.clearHistory()
        this.clearCache(true)
        onLoadUrl()
        this.onPause()
        this.removeAllViews()
        this.destroyDrawingCache()
        this.destroy()
    }

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(proxy: Any, name: String) {
        super.addJavascriptInterface(proxy, name)
    }

    /**
     * Goes straight to WebView.loadUrl, skipping the header merge in the override below.
     */
    internal fun callSuperLoadUrl(url: String, customHeaders: Map<String, String>) {
        super.loadUrl(url, customHeaders)
    }

    override fun loadUrl(url: String) {
        // Sends single-argument loads through the header-merging overload so they carry the custom
        // headers too.
        loadUrl(url, mutableMapOf())
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        val headers = mutableMapOf<String, String>()
        if (type.sendCustomHeaders) {
            headers.putAll(type.customHeaders(customerUserId))
        }
        // Caller headers are added last, so on a duplicate key the caller's value replaces the
        // custom header.
        headers.putAll(additionalHttpHeaders)
        callSuperLoadUrl(url, headers)
    }

    override fun canGoBack(): Boolean {
        return try {
            val history: WebBackForwardList = copyBackForwardList()
            // The entry just before the current one is the page a back step would show.
            val item: WebHistoryItem? = history.getItemAtIndex(history.currentIndex - 1)
            // A blank previous page is not treated as a page to go back to
            super.canGoBack() && item?.url != "about:blank"
        } catch (e: Exception) {
            // Any failure while reading the history reports that there is nothing to go back to.
            false
        }
    }

    /**
     * Null or empty scripts are dropped, and the optional Kotlin lambda is wrapped as a
     * ValueCallback. The script runs on the UI thread of the activity found from the context; if
     * none is found, nothing runs and the callback is never called.
     */
    fun evaluateJavascript(message: String?, resultCallback: ((String) -> Unit)? = null) {
        if (message.isNullOrEmpty()) return
        val callback: ValueCallback<String>? = resultCallback?.let { safeResultCallback ->
            ValueCallback<String> { value -> safeResultCallback(value) }
        }
        context.getActivity()?.runOnUiThread {
            super.evaluateJavascript(message, callback)
        }
    }

    fun isHome(): Boolean =
        runCatching {
            val rootUri = Uri.parse(rootUrl)
            val currentUri = url?.let { Uri.parse(it) }
            rootUri.host == currentUri?.host &&
                rootUri.pathSegments == currentUri?.pathSegments
        }.getOrElse {
            it.printStackTrace()
            false
        }

    fun prepare(webViewConfig: TkwwWebViewConfig, jsProxyConfig: TkwwJsProxyConfig? = null) {
        // The page config goes first because the JS proxy setup reads the type it assigns.
        prepare(webViewConfig)
        jsProxyConfig?.let {
            prepare(it)
        }
    }

    private fun prepare(webViewConfig: TkwwWebViewConfig) {
        // rootUrl and type are set before the settings, because the standard user agent built
        // there reads type.
        rootUrl = webViewConfig.rootUrl
        type = webViewConfig.type

        prepare(webViewConfig.settings)
        prepare(webViewConfig.webViewClient)
        prepare(webViewConfig.webChromeClient)
    }

    @SuppressLint("JavascriptInterface")
    private fun prepare(jsProxyConfig: TkwwJsProxyConfig) {
        // Nothing is registered without a listener or when the type gives no proxy listener;
        // otherwise the same listener object is exposed under the legacy name and the current
        // name, and each empty name is skipped.
        jsProxyConfig.jsListener?.let { jsListener ->
            type.getJsProxyListener(jsProxyConfig.type, jsListener)?.let { listener ->
                type.legacyJsProxyName.takeIf { it.isNotEmpty() }?.let { proxyName ->
                    addJavascriptInterface(listener, proxyName)
                }
                type.jsProxyName.takeIf { it.isNotEmpty() }?.let { proxyName ->
                    addJavascriptInterface(listener, proxyName)
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun prepare(settings: TkwwWebViewConfig.Settings) {
        with(this.settings) {
            setGeolocationEnabled(settings.isGeolocationEnabled)
            javaScriptEnabled = settings.isJavaScriptEnabled
            mixedContentMode = settings.mixedContentMode
            domStorageEnabled = settings.isDomStorageEnabled
            @Suppress("DEPRECATION")
            databaseEnabled = settings.isDatabaseEnabled
            // In standard mode the configured agent becomes the suffix of the unified string;
            // otherwise it is used unchanged, and only when non-null. In both cases
            // onUserAgentChanged gets the string that was set.
            if (settings.isStandardUserAgent) {
                userAgentString = formatUnifiedUserAgent(type, settings.userAgent).also {
                    settings.onUserAgentChanged?.invoke(it)
                }
            } else {
                settings.userAgent?.let { userAgent ->
                    userAgentString = userAgent
                    settings.onUserAgentChanged?.invoke(userAgent)
                }
            }
            builtInZoomControls = settings.builtInZoomControls
            displayZoomControls = settings.displayZoomControls
            useWideViewPort = settings.useWideViewPort
            loadWithOverviewMode = settings.loadWithOverviewMode
            // A null layoutAlgorithm leaves the WebView's current algorithm in place.
            settings.layoutAlgorithm?.let {
                layoutAlgorithm = it
            }
            cacheMode = settings.cacheMode
            setSupportMultipleWindows(settings.supportMultipleWindows)
            javaScriptCanOpenWindowsAutomatically = settings.javaScriptCanOpenWindowsAutomatically
        }
    }

    private fun prepare(client: TkwwWebViewConfig.WebViewClient) {
        // Most callbacks call super first and then notify the matching hook, so the hooks observe
        // events rather than replace default handling.
        webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                client.doUpdateVisitedHistory?.invoke(url, isReload)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                client.onPageCommitVisible?.invoke()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                client.onPageFinished?.invoke(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                client.onPageStarted?.invoke(url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures reach the hook; failed subresources such as images or
                // scripts are not reported.
                if (request?.isForMainFrame == true) {
                    client.onReceivedError?.invoke(
                        request.url?.toString(),
                        error?.errorCode,
                        error?.description?.toString()
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // HTTP errors are forwarded for every request, main frame or not.
                client.onReceivedHttpError?.invoke(request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The hook decides when there is one; otherwise the default cancels the load.
                client.onReceivedSslError?.invoke(handler, error) ?: super.onReceivedSslError(view, handler, error)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? = client.shouldInterceptRequest?.invoke(request) {
                super.shouldInterceptRequest(view, request)
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The hook gets the URL, an action that loads a given URL with custom headers
                // through handleOverrideUrl, and an action that returns the default decision. A
                // null hook, or a null view inside the first action, falls back to the default.
                return client.onShouldOverride?.invoke(
                    url,
                    {
                        view?.let { webView -> handleOverrideUrl(webView, it) }
                            ?: super.shouldOverrideUrlLoading(view, it)
                    },
                    {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                ) ?: super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Same contract as the URL overload, with the URL taken from the request, which is
                // null when the request or its URL is null.
                return client.onShouldOverride?.invoke(
                    request?.url?.toString(),
                    {
                        view?.let { webView -> handleOverrideUrl(webView, it) }
                            ?: super.shouldOverrideUrlLoading(view, request)
                    },
                    {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                ) ?: super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    private fun prepare(client: TkwwWebViewConfig.WebChromeClient) {
        webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                client.onCloseWindow?.invoke()
            }

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // The hook gets only the result message; without a hook the platform default
                // decides whether a window is created.
                return client.onCreateWindow?.invoke(resultMsg)
                    ?: super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // The platform default is not called here; only the hook receives the origin and
                // the permission callback.
                client.onGeolocationPermissionsShowPrompt?.invoke(origin, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                client.onHideCustomView?.invoke()
            }

            // A non-null hook decides the result; otherwise the default handles the beforeunload
            // dialog.
            override fun onJsBeforeUnload(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean = client.onJsBeforeUnload?.invoke(result) ?: super.onJsBeforeUnload(
                view,
                url,
                message,
                result
            )

            // A non-null hook gets the URL, message and JsResult and decides; otherwise the
            // default confirm handling applies.
            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean = client.onJsConfirm?.invoke(url, message, result)
                ?: super.onJsConfirm(view, url, message, result)

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                client.onProgressChanged?.invoke(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                client.onReceivedTitle?.invoke(title)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                // The config client is also passed, so the hook can reach its other callbacks, for
                // example onHideCustomView.
                client.onShowCustomView?.invoke(view, callback, client)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Without a hook the default result is returned and the file path callback is not
                // used here.
                return client.onShowFileChooser?.invoke(filePathCallback, fileChooserParams)
                    ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }
}
