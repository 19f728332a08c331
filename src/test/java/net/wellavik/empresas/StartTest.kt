/*
 * Robolectric tests of the main screen's start and navigation. They cover the five bottom tabs and
 * the URLs their web tabs load, detach and attach on tab switch, and back handling across pushed
 * screens and web history. They also check the navigation controller's stack operations, opening a
 * push URL in the matching tab, and flag changes taking effect after a background stretch.
 */
package net.wellavik.empresas

import android.content.Intent
import androidx.fragment.app.Fragment
import app.elvaren.AppLifecycleTracker
import app.webbridge.EnquiriesWebViewFragment
import flags.FlagSystemManager
import gallery.GalleryFragment
import nativetabs.NativeListFragment
import navigation.DeepNavigationController
import net.wellavik.empresas.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screens.Screen

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * The cast fails if that tab's root is not a web screen.
     */
    private fun MainActivity.webTab(index: Int) = navigationController.getRootScreenAt(index) as EnquiriesWebViewFragment

    private fun EnquiriesWebViewFragment.webView() = shadowOf(webViewHolder!!.tkwwWebView)

    /** Also the README's start command: prints each tab's title and the URL its web tab loads. */
    @Test
    fun appStartsWithFiveTabs() {
        val activity = launch<MainActivity>().get()
        val menu = activity.bottomBar.menu
        val titles = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        assertEquals(listOf("Home", "Leads", "Enquiries", "Favourites", "Profile"), titles)
        // Each web tab is selected and the looper drained before its last loaded URL is read;
        // other tabs give null.
        val urls = (0 until 5).map { index ->
            (activity.navigationController.getRootScreenAt(index) as? EnquiriesWebViewFragment)?.let {
                activity.bottomBar.selectedItemId = menu.getItem(index).itemId
                idle()
                it.webView().lastLoadedUrl
            }
        }
        titles.forEachIndexed { index, title -> println("Tab $index: $title ${urls[index] ?: "(no web screen)"}") }
        assertEquals("https://vendors.example/emp-Home.php", urls[0])
        assertEquals("https://vendors.example/emp-Solicitudes.php", urls[2])
    }

    @Test
    fun switchingTabsDetachesTheOldTopAndAttachesTheNew() {
        val activity = launch<MainActivity>().get()
        val home = activity.webTab(0)
        activity.bottomBar.selectedItemId = 1
        idle()
        assertTrue(home.isDetached)
        assertTrue(activity.webTab(1).isAdded && !activity.webTab(1).isDetached)
        // The tab's fragment view is the web view itself.
        assertSame(activity.webTab(1).view, activity.webTab(1).webViewHolder!!.tkwwWebView)
    }

    @Test
    fun backPopsAPushedScreenThenGoesBackInTheWebView() {
        val activity = launch<MainActivity>().get()
        val home = activity.webTab(0)
        val gallery = GalleryFragment.newInstance(arrayListOf())
        // Pushing over the root detaches it.
        activity.navigationController.pushScreen(gallery, "gallery")
        idle()
        assertTrue(home.isDetached)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back removes the pushed screen and puts home back on top, attached.
        assertFalse(gallery.isAdded)
        assertSame(home, activity.navigationController.getTopScreen())
        assertFalse(home.isDetached)

        home.webView().pushEntryToHistory("https://vendors.example/emp-Home.php")
        home.webView().pushEntryToHistory("https://vendors.example/emp-Modif.php")
        // With two history entries, back goes back in the web view instead of finishing the
        // activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, home.webView().goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    class Page : Fragment(), Screen, DeepNavigationController.ScreenLifecycle {
        val tops = mutableListOf<Boolean>()
        override fun onTopChanged(visible: Boolean) { tops += visible }
    }

    @Test
    fun eachTabShowsItsTopScreenAfterPopsResetsAndInserts() {
        val activity = launch<MainActivity>().get()
        val nav = activity.navigationController
        val home = activity.webTab(0)
        val (a, b) = Page() to Page()
        nav.pushScreen(a, "a"); nav.pushScreen(b, "b")
        // After a and b are pushed and b is popped, a has recorded a single change, to visible.
        nav.onBackPressed(); idle()
        assertEquals(listOf(true), a.tops)
        nav.clearStack(0); idle()
        assertFalse(home.isDetached)
        nav.switchTab(1); idle()
        nav.resetToRoot(); idle()
        // resetToRoot after switching to tab 1 leaves tab 1 detached and home attached.
        assertTrue(activity.webTab(1).isDetached && !home.isDetached)
        // Inserting at 0 leaves home on top.
        nav.insertScreen(0, Page())
        assertSame(home, nav.getTopScreen())
        // A controller with nothing in it can be reset without throwing.
        DeepNavigationController().resetToRoot()
        val root = Page()
        // With startIndex 1, the current root is the screen inserted at 1, even with another
        // screen pushed on top.
        val other = DeepNavigationController(startIndex = 1).apply { insertScreen(0, Page()); insertScreen(1, root); pushScreen(Page(), null) }
        assertSame(root, other.getCurrentRoot())
    }

    @Test
    fun urlOfAPushOpensInItsWebTab() {
        val lead = "https://vendors.example/emp-Solicitudes.php?id_solicitud=7"
        val controller = launch<MainActivity> { putExtra("URL", lead) }
        val activity = controller.get()
        // The URL extra selects tab 2 and loads there.
        assertEquals(2, activity.navigationController.selectedIndex)
        assertEquals(lead, activity.webTab(2).webView().lastLoadedUrl)

        val other = "https://vendors.example/emp-Modif.php"
        // A later intent with another URL switches to tab 0 and loads it there.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("URL", other))
        idle()
        assertEquals(0, activity.navigationController.selectedIndex)
        assertEquals(other, activity.webTab(0).webView().lastLoadedUrl)
    }

    @Test
    fun flagsFetchedAfterABackgroundStretchGiveNativeTabs() {
        val controller = launch<MainActivity>()
        // Turns the leads web tab off in the flags copy the server serves.
        flags.writeText(flags.readText().replace("\"leadsWebTab\": true", "\"leadsWebTab\": false"))
        controller.pause().stop()
        // Runs the background timer task at once while the activity is stopped; returning to the
        // foreground then fetches the edited flags.
        AppLifecycleTracker.BackgroundTimerTask().run()
        controller.restart().resume()
        val manager = FlagSystemManager(context)
        // The new flag arrives asynchronously, so it is polled.
        waitFor { !manager.isLeadsWebTabEnabled() }

        val activity = launch<MainActivity>().get()
        // A fresh launch builds tab 1 natively while tab 0 stays a web screen.
        assertTrue(activity.navigationController.getRootScreenAt(1) is NativeListFragment)
        assertTrue(activity.navigationController.getRootScreenAt(0) is EnquiriesWebViewFragment)
    }
}
