/*
 * Appends a "##Vendors-Android|...##" tag holding the app version, OS release and customer user id
 * to the web view's default user agent.
 */
package app.elvaren

import android.webkit.WebView
import com.bravatec.android.lib.android.extensions.getCustomerUserId
import net.wellavik.empresas.MainApplication

object UserAgentBuilder {

    val deviceOverrides = mapOf(
        "HUAWEI" to "ALE-L21",
    )

    fun buildUserAgent(webView: WebView): String {
        return "${webView.settings.userAgentString}${buildVendorTag()}"
    }

    /**
     * Built again on every call, so a change in the customer user id is reflected in the next user
     * agent.
     */
    private fun buildVendorTag(): String =
        "##Vendors-Android|${MainApplication.APP_VERSION}|${DeviceInfo.osRelease}|${MainApplication.instance.getCustomerUserId()}##"
}
