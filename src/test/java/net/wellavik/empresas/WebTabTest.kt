/*
 * Robolectric tests of the root web tab in MainActivity: what each page load sends, which links
 * stay in the WebView, and how bridge messages from the page change the rest of the app. start
 * launches the activity and returns it together with its first root screen, which the tests expect
 * to be the enquiries web fragment. Messages are posted through that fragment. Their effects are
 * read from the bottom bar, AppState, the tracked events, the profile menu dialog and the gallery
 * screen. The last test checks that a message with unknown fields, or bare text sent to the
 * bridge, leaves these unchanged.
 */
package net.wellavik.empresas

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.webbridge.EnquiriesWebViewFragment
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener
import flags.FlagSystemManager
import gallery.GalleryFragment
import gallery.PhotoFragment
import net.wellavik.empresas.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.R
import state.AppState

@RunWith(RobolectricTestRunner::class)
class WebTabTest : AppTest() {

    private fun start(): Pair<MainActivity, EnquiriesWebViewFragment> {
        val activity = launch<MainActivity>().get()
        return activity to activity.navigationController.getRootScreenAt(0) as EnquiriesWebViewFragment
    }

    @Test
    fun loadsCarryTheVendorHeadersAndUserAgent() {
        val (_, web) = start()
        val webView = web.webViewHolder!!.tkwwWebView
        // Every load carries the app version, the OS release and the customer user id as extra
        // headers.
        assertEquals(
            mapOf(
                "x-app-vendors-android" to "3.2.1",
                "x-app-vendors-android-version" to Build.VERSION.RELEASE,
                "x-app-vendors-android-customer-user-id" to CUSTOMER_USER_ID
            ),
            shadowOf(webView).lastAdditionalHttpHeaders
        )
        // The user agent ends with the same three values, separated by bars and wrapped in ##
        // markers.
        assertTrue(webView.settings.userAgentString.endsWith("##Vendors-Android|3.2.1|${Build.VERSION.RELEASE}|$CUSTOMER_USER_ID##"))
        // The page's bridge object is registered under the name tkwwJsProxy.
        assertTrue(shadowOf(webView).getJavascriptInterface("tkwwJsProxy") is TkwwJsProxyListener)
    }

    @Test
    fun allowedLinksLoadHereAndOthersOpenOutside() {
        val (activity, web) = start()
        val webView = web.webViewHolder!!.tkwwWebView
        val client = shadowOf(webView).webViewClient
        // A true result means the app handles the link itself; for an allowed host, it loads the
        // link in the same WebView with the same headers.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.vendors.example/emp-Modif.php"))
        assertEquals("https://m.vendors.example/emp-Modif.php", shadowOf(webView).lastLoadedUrl)
        assertEquals(CUSTOMER_USER_ID, shadowOf(webView).lastAdditionalHttpHeaders["x-app-vendors-android-customer-user-id"])

        // A host outside the allowed one, even one whose name ends in vendors.example, goes out as
        // an ACTION_VIEW intent, and the WebView's last loaded URL stays the earlier one.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://badvendors.example/x"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://badvendors.example/x", opened.dataString)
        assertEquals("https://m.vendors.example/emp-Modif.php", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun pageEventsReachTheirParts() {
        val tracked = trackedEvents()
        // The profileWebTab flag is turned off before launch; with it off, selecting the profile
        // item shows the menu dialog that the later checks read.
        FlagSystemManager.preferences(context).edit().putBoolean("profileWebTab", false).commit()
        val (activity, web) = start()
        val appState = GlobalContext.get().get<AppState>()

        // The visibility arrives as the string false, and that hides the bottom bar.
        web.post("ShowBars", """"visibility":"false"""")
        assertEquals(View.GONE, activity.bottomBar.visibility)
        // Selecting a brand and then a storefront leaves the state both brand-selected and
        // multibrand.
        web.post("BrandSelected", """"data":"brand-1"""")
        web.post("StorefrontSelected", """"data":"store-9"""")
        assertFalse(appState.isBrandUnselected())
        assertTrue(appState.isMultibrand())
        // Each AppStats message becomes one tracked event, written as the action followed by its
        // data in braces.
        web.post("AppStats", """"action":"lead_opened","data":"7"""")
        assertEquals(listOf("lead_opened {data=7}"), tracked)

        // The menu is a JSON array carried inside a string. The first entry has an icon name and
        // badge 3, the second has badge 0, and the third has no badge.
        web.post("NavBarMenuOptions", """"data":"[{\"icon\":\"nope\",\"anchor\":\"Settings\",\"badge\":\"3\"},{\"anchor\":\"Help\",\"badge\":\"0\"},{\"anchor\":\"About\"}]"""")
        activity.bottomBar.selectedItemId = R.id.profile_item
        idle()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Rows are built straight from the adapter, so the row layout and its binding are tested
        // without scrolling the dialog.
        val first = MenuAdapterRow(list.adapter.getView(0, null, list))
        assertEquals("Settings", first.text.text.toString())
        assertEquals(View.VISIBLE, first.icon.visibility)
        assertEquals("3", first.badge.text.toString())
        assertEquals(View.VISIBLE, first.badge.visibility)
        // A zero badge is hidden but keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, MenuAdapterRow(list.adapter.getView(1, null, list)).badge.visibility)
        // The third row reuses the first row's view, so the visible badge left from Settings must
        // be reset to GONE because this entry has no badge.
        assertEquals(View.GONE, MenuAdapterRow(list.adapter.getView(2, first.row, list)).badge.visibility)

        // Two items, a photo and a video, open a gallery screen whose pager has one page per item;
        // the photo page is a PhotoFragment and the video page is some other fragment.
        web.post("AppGallery", """"action":"open","data":"[{\"url\":\"http://localhost:1/a.jpg\",\"type\":\"photo\"},{\"url\":\"http://localhost:1/b.mp4\",\"type\":\"video\"}]"""")
        idle()
        val gallery = activity.navigationController.getTopScreen() as GalleryFragment
        val pager = gallery.view as androidx.viewpager.widget.ViewPager
        assertEquals(2, pager.adapter!!.count)
        val pages = gallery.childFragmentManager.fragments
        assertTrue(pages.any { it is PhotoFragment })
        assertTrue(pages.any { it !is PhotoFragment })
    }

    @Test
    fun aMessageThatIsNoEventChangesNothing() {
        val (activity, web) = start()
        val appState = GlobalContext.get().get<AppState>()
        // ShowBars without a visibility field is ignored, and so is bare text posted to the
        // androidAppVendorsProxy interface.
        web.post("ShowBars", """"hidden":"yes"""")
        (shadowOf(web.webViewHolder!!.tkwwWebView).getJavascriptInterface("androidAppVendorsProxy") as TkwwJsProxyListener).postMessage("hello")
        assertEquals(View.VISIBLE, activity.bottomBar.visibility)
        assertTrue(appState.isBrandUnselected())
        assertFalse(appState.isMultibrand())
    }
}

/**
 * Finds the icon, text and badge views of one profile menu row; the non-null assertions make the
 * test fail at once if the layout lacks one of them.
 */
private class MenuAdapterRow(val row: View) {
    val icon: View = row.findViewById(R.id.imageView)!!
    val text: android.widget.TextView = row.findViewById(R.id.textView)!!
    val badge: android.widget.TextView = row.findViewById(R.id.badgeCount)!!
}
