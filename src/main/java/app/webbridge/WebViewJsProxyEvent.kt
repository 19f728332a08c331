/*
 * Declares the set of events a web page can send through the WebView JavaScript bridge, as one
 * sealed interface. Every subtype except Unknown is a kotlinx.serialization class with a fixed
 * serial name, so JSON decoding can tell the subtypes apart. Payloads are kept as plain strings
 * and booleans, and nothing here interprets them.
 */
package app.webbridge

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed interface WebViewJsProxyEvent {

    data object Unknown : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.BrandSelected")
    data class BrandSelected(
        val data: String
    ) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.StorefrontSelected")
    data class StorefrontSelected(
        val data: String
    ) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.NavBarMenuOptions")
    data class NavBarMenuOptions(
        val data: String
    ) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.ShowBars")
    data class ShowBars(
        val visibility: String
    ) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.IsLogged")
    data class IsLogged(val message: String) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.AppStats")
    data class AppStats(
        val action: String,
        val data: String
    ) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.AppGallery")
    data class AppGallery(
        val action: String,
        val data: String
    ) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.AppShowGuestLayer")
    data class AppShowGuestLayer(val message: String) : WebViewJsProxyEvent

    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.AppLinking")
    data class AppLinking(
        val action: String,
        val data: String
    ) : WebViewJsProxyEvent

    /**
     * Both callbacks are nullable but have no default, so decoding still requires their keys to be
     * present unless the Json instance sets explicitNulls to false.
     */
    @Serializable
    @SerialName("net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.Uploader")
    data class Uploader(
        val type: String,
        val beforeCallback: String?,
        val errorCallback: String?,
        val allowMultiple: Boolean
    ) : WebViewJsProxyEvent
}
