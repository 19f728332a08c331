package net.wellavik.empresas

import analytics.AnalyticsUtils
import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.startup.AppInitializer
import app.webbridge.EnquiriesWebViewFragment
import com.bravatec.android.lib.webview.js.listeners.TkwwJsProxyListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessagingService
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ApiServer
import timber.log.Timber

/**
 * Runs each test on the app as its manifest starts it, with the stand-in API server on the port
 * of the api_base_url setting, serving a copy of stubs/flags.json that a test may edit.
 */
abstract class AppTest {
    protected val context: Context get() = RuntimeEnvironment.getApplication()
    protected val flags: File = File.createTempFile("flags", ".json").apply {
        File("stubs/flags.json").copyTo(this, overwrite = true)
    }
    protected var server: ApiServer? = ApiServer.start(PORT, flags.path)

    @Before
    fun setUpDevice() {
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, CUSTOMER_USER_ID)
        // Android creates the manifest's content providers as the process starts; Robolectric doesn't,
        // and its JVM keeps androidx.startup's initializers from the test before.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    private val launched = mutableListOf<ActivityController<*>>()

    @After
    fun tearDownApp() {
        // The app leaves the foreground, so the process lifecycle (one per JVM) starts the next test
        // in the background.
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        server?.stop()
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        Timber.uprootAll()
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> launch(extras: Intent.() -> Unit = {}): ActivityController<T> {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        launched += controller
        idle()
        return controller
    }

    /** The messaging service declared in the manifest, created as Firebase creates it. */
    protected val service: FirebaseMessagingService by lazy {
        val declared = context.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0).single()
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(declared.serviceInfo.name) as Class<FirebaseMessagingService>).create().get()
    }

    /** What AnalyticsUtils tracks from now on, as "name values" lines. */
    protected fun trackedEvents(): List<String> = mutableListOf<String>().also { tracked ->
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == AnalyticsUtils.TAG) tracked += message
            }
        })
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until condition holds, failing after a few seconds. */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(20)
        }
    }

    /** Posts an event as the page posts it, through the web screen's JS proxy. */
    protected fun EnquiriesWebViewFragment.post(event: String, fields: String) =
        (shadowOf(webViewHolder!!.tkwwWebView).getJavascriptInterface("androidAppVendorsProxy") as TkwwJsProxyListener)
            .postMessage("""{"event":"net.wellavik.empresas.screens.webview.WebViewJsProxyEvent.$event",$fields}""")

    protected fun serverState(): String = URL("http://localhost:$PORT/state").readText()

    companion object {
        const val PORT = 18080
        const val CUSTOMER_USER_ID = "device-42"
    }
}
