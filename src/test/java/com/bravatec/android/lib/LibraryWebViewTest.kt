/*
 * Robolectric tests of the web view library. Planner types must produce the right custom headers
 * and JS proxy listeners. TkwwWebView must apply its config to the user agent, JS interfaces,
 * request headers, history, script evaluation, SSL handling and teardown. RoboBase gives each test
 * a themed activity, a fixed Android ID and looper helpers, and it shuts down Koin, Firebase and
 * Glide afterwards.
 */
package com.bravatec.android.lib

import android.os.*
import android.provider.Settings.Secure
import androidx.fragment.app.FragmentActivity
import com.bravatec.android.lib.webview.*
import com.bravatec.android.lib.webview.TkwwWebViewConfig.Settings
import com.bravatec.android.lib.webview.js.events.*
import com.bravatec.android.lib.webview.js.events.JsProxyEvent.*
import com.bravatec.android.lib.webview.js.listeners.*
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Stops Koin, Firebase (the app starts them) and Glide after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class RoboBase {
    /**
     * Built on first use only; the theme is set before setup runs onCreate, so views inflated in
     * the activity resolve the app's attributes.
     */
    val act by lazy { Robolectric.buildActivity(FragmentActivity::class.java).also { it.get().setTheme(res.R.style.AppTheme) }.setup().get() }
    /**
     * The web view sends this ID as the customer user ID, which is why headers below are compared
     * with customHeaders of "id".
     */
    @Before fun device() { Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Secure.ANDROID_ID, "id") }
    @After fun down() { stopKoin(); FirebaseApp.clearInstancesForTest(); Glide.tearDown() }
    /**
     * Advances the paused main looper by ms and runs whatever falls due; with 0 it runs only tasks
     * already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls at most 500 times with a 20 ms sleep, about ten seconds in all, and keeps calling done
     * after it holds; only the final assertion fails the test.
     */
    fun waitFor(done: () -> Boolean) { repeat(500) { if (!done()) { idle(); Thread.sleep(20) } }; assertTrue(done()) }
}

class LibraryWebViewTest : RoboBase() {
    private val events = mutableListOf<JsProxyEvent>()
    /**
     * The three lambdas supply the x-app-connection-type, x-app-exp and x-app-pref-geo-ip-id
     * values w, e and g, and 3 is carried on MAIN_TAB events.
     */
    private val planner = GpPlannerType("2", 3, { "w" }, { "e" }, { "g" })

    @Test fun typesGiveHeadersAndListeners() {
        val os = Build.VERSION.RELEASE
        fun h(p: String) = mapOf("x-app-$p-android" to "2", "x-app-$p-android-version" to os, "x-app-$p-android-customer-user-id" to "u")
        val types = listOf(GpBusinessType("2"), GpGuestType("2"), TheBumpType("2"), planner, TkPlannerType("2", sendCustomHeaders = true))
        val more = mapOf("x-app-pref-geo-ip-id" to "g", "x-app-connection-type" to "w", "x-app-exp" to "e")
        val tk = mapOf("x-tk-app-users-android" to "2", "x-tk-app-users-android-version" to os)
        // Only the planner type adds the three lambda headers, TheBump sends none, and the Tk type
        // uses its own header names without the user ID.
        assertEquals(listOf(h("vendors"), h("wedshoots"), mapOf(), h("users") + more, tk), types.map { it.customHeaders("u") })
        val kinds = listOf(null) + GpPlanner.entries + TkPlanner.entries
        // Every type is asked for a listener of every kind; the safe call skips a null listener.
        types.forEach { t -> kinds.forEach { t.getJsProxyListener(it) { e -> events += e }?.postMessage("m") } }
        val typed = (kinds - null).map { JsProxyEvent("m", it, if (it == GpPlanner.MAIN_TAB) 3 else null) }
        // The three types' plain events, one per kind, must come before the typed ones, one per
        // non-null kind.
        assertEquals(List(3 * kinds.size) { JsProxyEvent("m") } + typed, events) // 3 types ignore the type
    }

    @Test fun webViewLoadsWithHeadersAndProxies() {
        val w = TkwwWebView(act)
        // With a standard agent, the base text gets a prefix naming the planner and its version;
        // the Tk config is non-standard and keeps Mine as given.
        w.prepare(TkwwWebViewConfig("http://x/home/", planner, Settings(isStandardUserAgent = true, userAgent = "Base")), TkwwJsProxyConfig(GpPlanner.MAIN_TAB) { events += it })
        val tk = TkwwWebView(act).apply { prepare(TkwwWebViewConfig("", TkPlannerType("1", sendCustomHeaders = false), Settings(userAgent = "Mine"))) }
        assertEquals(listOf("tkww gp-planner/android/2 Base", "Mine"), listOf(w, tk).map { it.settings.userAgentString })

        val s = shadowOf(w)
        (s.getJavascriptInterface("tkwwJsProxy") as TkwwJsProxyListener).postMessage("hi")
        // One listener object is registered under both names.
        assertSame(s.getJavascriptInterface("tkwwJsProxy"), s.getJavascriptInterface("androidAppUsersProxy"))
        assertEquals(listOf(JsProxyEvent("hi", GpPlanner.MAIN_TAB, 3)), events)

        w.loadUrl("http://x/home?a", mutableMapOf("x-app-exp" to "me"))
        // Caller headers are laid over the planner's, so x-app-exp becomes me; the query form of
        // the home URL still counts as home.
        assertEquals(planner.customHeaders("id") + ("x-app-exp" to "me") to true, s.lastAdditionalHttpHeaders to w.isHome())
        w.loadUrl("http://y/home/")
        assertEquals(planner.customHeaders("id") to false, s.lastAdditionalHttpHeaders to w.isHome())
        tk.loadUrl("http://x/", mutableMapOf("k" to "v"))
        // With sendCustomHeaders false, only the caller's map is sent.
        assertEquals(mapOf("k" to "v"), shadowOf(tk).lastAdditionalHttpHeaders)

        // Traced: after a, nothing is behind; after b, and after about:blank, b is behind; after
        // c, the entry behind is about:blank and going back is refused.
        assertEquals(listOf(false, true, true, false), listOf("a", "b", "about:blank", "c").map { s.pushEntryToHistory(it); w.canGoBack() })
        w.evaluateJavascript("go()"); w.evaluateJavascript("")
        // The empty script is not evaluated, so the last one stays go().
        assertEquals("go()", s.lastEvaluatedJavascript)
        val ssl = mutableListOf<String>()
        val handler = object : android.webkit.SslErrorHandler() {
            override fun proceed() { ssl += "proceed" }
            override fun cancel() { ssl += "cancel" }
        }
        // A hook that proceeds replaces the default; tk has no hook and cancels, and the list
        // records both in call order.
        val hooked = TkwwWebView(act).apply { prepare(TkwwWebViewConfig("", planner, webViewClient = TkwwWebViewConfig.WebViewClient(onReceivedSslError = { h, _ -> h?.proceed() }))) }
        shadowOf(hooked).webViewClient.onReceivedSslError(hooked, handler, null)
        shadowOf(tk).webViewClient.onReceivedSslError(tk, handler, null)
        assertEquals(listOf("proceed", "cancel"), ssl)
        // The block runs before destruction, so its blank page load is still recorded.
        w.destroyWebView { w.loadUrl("about:blank") }
        assertEquals("about:blank" to true, s.lastLoadedUrl to s.wasDestroyCalled())
    }
}
