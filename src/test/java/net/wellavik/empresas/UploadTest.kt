/*
 * Robolectric tests of uploads started by the page. The page posts an Uploader message, the app
 * opens a GET_CONTENT chooser, and the chosen file is sent to the API server. The shared helper
 * drives that path and sets the activity and WebView-shadow fields that the tests read afterwards,
 * so it must run before either field is used. The tests then read the stored key, name and MIME
 * type from the server state and fetch the stored bytes. They also check which script the page
 * got: the before callback with the issued key, a postMessage with the result, or the error
 * callback.
 */
package net.wellavik.empresas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import app.webbridge.EnquiriesWebViewFragment
import java.io.File
import java.net.URL
import net.wellavik.empresas.screens.main.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class UploadTest : AppTest() {

    private lateinit var activity: MainActivity
    private lateinit var webView: ShadowWebView

    /** The page asks for an upload of type, and the user picks file in the chooser. */
    private fun uploadFromPage(type: String, file: File) {
        activity = launch<MainActivity>().get()
        val web = activity.navigationController.getRootScreenAt(0) as EnquiriesWebViewFragment
        webView = shadowOf(web.webViewHolder!!.tkwwWebView)
        // The beforeCallback argument is 'photo'; after an image upload, the evaluated script is
        // expected to carry the issued key (for example photo-12) in its place.
        web.post("Uploader", """"type":"$type","beforeCallback":"uploadStarted('photo')","errorCallback":"uploadFailed()","allowMultiple":false""")
        idle()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        // Only an image request limits the chooser to these four image MIME types; a document
        // request must not carry that exact list.
        assertEquals(type == "image", chooser.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.contentEquals(arrayOf("image/jpeg", "image/jpg", "image/gif", "image/png")))
        // Answers the chooser as if the user had picked the file, which starts the upload.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Each file gets a fresh temporary directory, so the same name can be used twice in one test
     * without a clash.
     */
    private fun file(name: String, content: ByteArray) = File(createTempDir(), name).apply { writeBytes(content) }

    /**
     * Pulls key, name and mimeType triples out of the server state text, and relies on the three
     * fields appearing side by side in that order; for example
     * "key":"photo-3","name":"photo.png","mimeType":"image/jpeg" gives [photo-3, photo.png,
     * image/jpeg].
     */
    private fun uploads() = Regex(""""key":"([^"]+)","name":"([^"]+)","mimeType":"([^"]+)"""").findAll(serverState()).map { it.groupValues.drop(1) }.toList()

    @Test
    fun aChosenImageIsStoredAsJpegUnderTheKeyThePageReceived() {
        // An 8 by 8 red PNG supplies real image bytes, so a JPEG on the server shows that the app
        // re-encoded the picture instead of sending the file as it was.
        val png = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        uploadFromPage("image", file("photo.png", png))
        // waitFor checks before it runs the main looper, so the answer's callback has not run yet.
        waitFor { uploads().isNotEmpty() }
        val (key, name, mimeType) = uploads().single()
        // The key is photo followed by one to three digits; the key is also the assertion message,
        // so a failure shows what came back.
        assertTrue(key, Regex("photo-\\d{1,3}").matches(key))
        assertEquals("uploadStarted('$key')", webView.lastEvaluatedJavascript)
        assertEquals("photo.png" to "image/jpeg", name to mimeType)
        val stored = URL("http://localhost:$PORT/uploads/$key").readBytes()
        // Every JPEG stream opens with the bytes 0xFF 0xD8, so the stored bytes are JPEG even
        // though a PNG was picked.
        assertEquals(0xFF.toByte() to 0xD8.toByte(), stored[0] to stored[1])
        // The upload result reaches the page later, through window.postMessage, and carries the
        // same key.
        waitFor { webView.lastEvaluatedJavascript.startsWith("window.postMessage(") }
        assertTrue(webView.lastEvaluatedJavascript.contains("\"key\":\"$key\""))
    }

    @Test
    fun aDocumentIsSentWithItsOwnType() {
        val pdf = "%PDF-1.4 terms".toByteArray()
        uploadFromPage("document", file("terms.pdf", pdf))
        waitFor { uploads().isNotEmpty() }
        val (key, name, mimeType) = uploads().single()
        assertEquals("terms.pdf" to "application/pdf", name to mimeType)
        // A document is stored byte for byte, with no re-encoding.
        assertArrayEquals(pdf, URL("http://localhost:$PORT/uploads/$key").readBytes())
    }

    @Test
    fun errorCallbackRunsWithoutNetworkOrWhenTheUploadFails() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        // With no active network, the error callback runs and the server keeps nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        uploadFromPage("document", file("terms.pdf", "x".toByteArray()))
        idle()
        assertEquals("uploadFailed()", webView.lastEvaluatedJavascript)
        assertTrue(uploads().isEmpty())

        // The network is back but the server is stopped, so this time the request itself fails,
        // and that must also end in the error callback.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        server!!.stop()
        server = null
        uploadFromPage("document", file("terms.pdf", "x".toByteArray()))
        waitFor { webView.lastEvaluatedJavascript == "uploadFailed()" }
    }
}
