/*
 * Robolectric tests that feed data messages to the manifest's messaging service and check what the
 * app posts. They cover the notification and its tap intent, short-link resolution through the API
 * server, silent heartbeats, avatar large icons, holding back in the foreground, and a pending
 * reload of the Enquiries tab. Each push is handled at once and the main looper drained; work that
 * ends off the main thread is polled with waitFor.
 */
package net.wellavik.empresas

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import app.webbridge.EnquiriesWebViewFragment
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import net.wellavik.empresas.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import push.DeviceTokenHandler
import state.AppState

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    /**
     * A getter, so each read lists every notification posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)!!).allNotifications

    private fun push(vararg data: Pair<String, String>) {
        // Delivered straight to the service's handler with the pairs as data payload; idle then
        // runs the main-thread work it posted.
        service.onMessageReceived(RemoteMessage.Builder("vendors@fcm.googleapis.com").setData(mapOf(*data)).build())
        idle()
    }

    @Test
    fun aPushPostsItsNotificationWithATapIntent() {
        // The title and message fill the text, and U is the URL the tap opens.
        push("title" to "New enquiry", "message" to "Ana asks for a date", "U" to "https://vendors.example/emp-Solicitudes.php")
        val notification = notifications.single()
        assertEquals("Users Channel ID mX", notification.channelId)
        assertEquals("New enquiry", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ana asks for a date", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The message is set both as the text and as big text.
        assertEquals("Ana asks for a date", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(context.getColor(res.R.color.colorPrimary), notification.color)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("https://vendors.example/emp-Solicitudes.php", tap.getStringExtra("URL"))
    }

    @Test
    fun aShortLinkArrivesResolved() {
        val connection = URL("http://localhost:$PORT/shu").openConnection() as HttpURLConnection
        connection.doOutput = true
        // A form-encoded body whose url field decodes to the page the tap is later expected to
        // open.
        connection.outputStream.use { it.write("url=https%3A%2F%2Fvendors.example%2Femp-Leads.php%3Fid%3D3".toByteArray()) }
        val link = Regex(""""link":"([^"]+)"""").find(connection.inputStream.reader().readText())!!.groupValues[1]
        // U2 holds the short link, and the notification opens its resolved address instead of U.
        push("title" to "t", "message" to "m", "U" to "https://vendors.example/x", "U2" to link)
        assertEquals("https://vendors.example/emp-Leads.php?id=3", shadowOf(notifications.single().contentIntent).savedIntent.getStringExtra("URL"))
    }

    @Test
    fun aSilentPushSendsAHeartbeatWithTheKeptTokenAndPostsNothing() {
        push("SP" to "true")
        DeviceTokenHandler.handleV1Token("token-v1")
        // SP is matched in either letter case, and a title does not make a silent push visible.
        push("SP" to "TRUE", "title" to "t")
        // The heartbeat is sent off the main thread, so the server state is polled until it lists
        // the kept token and the app version.
        waitFor { serverState().contains(""""heartbeats":[{"token":"token-v1","appVersion":"3.2.1"""") }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun anAvatarBecomesTheLargeIconUnlessItFailsToLoad() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system pick a free port; only avatar.png has a handler, so missing.png
        // fails to load.
        val images = HttpServer.create(InetSocketAddress(0), 0).apply {
            createContext("/avatar.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        try {
            push("title" to "t", "message" to "m", "A" to "http://localhost:${images.address.port}/avatar.png")
            // The image is fetched off the main thread, so the notification appears later.
            waitFor { notifications.isNotEmpty() }
            assertNotNull(notifications.single().getLargeIcon())
            push("title" to "t", "message" to "m", "A" to "http://localhost:${images.address.port}/missing.png")
            waitFor { notifications.size == 2 }
            // A failed load still posts, only without a large icon.
            assertEquals(1, notifications.count { it.getLargeIcon() == null })
        } finally {
            // Frees the port even when an assertion fails.
            images.stop(0)
        }
    }

    @Test
    fun aForegroundPushIsHeldBackUnlessItIsForAStorefront() {
        launch<MainActivity>()
        // Sets the brand on the AppState that Koin hands out.
        GlobalContext.get().get<AppState>().brand = "brand-1"
        push("title" to "t", "message" to "m")
        assertTrue(notifications.isEmpty())
        // Storefront metadata lets the push through even in the foreground.
        push("title" to "t", "message" to "m", "metadata" to """{"storefrontId":"12"}""")
        assertEquals(1, notifications.size)
    }

    @Test
    fun uninstallTrackingPushesAndDisabledNotificationsPostNothing() {
        // A tracking push posts nothing even with a title; notifications are then switched off for
        // the app.
        push("af-uinstall-tracking" to "true", "title" to "t")
        shadowOf(context.getSystemService(NotificationManager::class.java)!!).setNotificationsEnabled(false)
        push("title" to "t", "message" to "m")
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aHotLeadForTheOpenLeadReloadsTheEnquiriesTabWhenSelected() {
        val lead = "https://vendors.example/emp-Solicitudes.php?id_solicitud=7"
        // Started with a lead URL, the app opens the Enquiries tab at index 2.
        val activity = launch<MainActivity> { putExtra("URL", lead) }.get()
        val webView = (activity.navigationController.getRootScreenAt(2) as EnquiriesWebViewFragment).webViewHolder!!.tkwwWebView
        val enquiries = shadowOf(webView)
        fun select(tab: Int) {
            activity.bottomBar.selectedItemId = tab
            idle()
        }
        select(0)
        push("title" to "Hot lead", "message" to "m", "I" to "7")
        assertFalse(notifications.isEmpty())
        assertEquals(0, enquiries.reloadInvocations)
        select(2)
        // Selecting the tab runs the pending reload once.
        assertEquals(1, enquiries.reloadInvocations)
        // The lead page starting again in the Enquiries tab ends the pending reload.
        enquiries.webViewClient.onPageStarted(webView, lead, null)
        select(0)
        select(2)
        assertEquals(1, enquiries.reloadInvocations)
    }
}
