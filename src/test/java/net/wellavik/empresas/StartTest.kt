package net.wellavik.empresas

import app.webbridge.EnquiriesWebViewFragment
import net.wellavik.empresas.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun appStartsWithFiveTabs() {
        val activity = launch<MainActivity>().get()
        val menu = activity.bottomBar.menu
        assertEquals(listOf("Home", "Leads", "Enquiries", "Favourites", "Profile"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val home = activity.navigationController.getTopScreen() as EnquiriesWebViewFragment
        assertEquals("https://vendors.example/emp-Home.php", shadowOf(home.webViewHolder!!.tkwwWebView).lastLoadedUrl)
    }
}
