/*
 * Hosts one page in a TkwwWebView that is built on the first onCreateView and then kept in
 * webViewHolder, so later views reuse the same page and history. The start URL comes from the
 * arguments set by newInstance, or from loadUrl if that ran first. The companion's Json decodes
 * each message the page posts into a WebViewJsProxyEvent, and handle then acts on it on the main
 * thread through MainActivity, AppState, analytics, the gallery or push registration. An Uploader
 * event is stored in pendingUpload and opens the system file chooser, and each chosen file goes
 * through upload, which answers the page by running JavaScript in the web view.
 */
package app.webbridge

import analytics.AnalyticsUtils
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.elvaren.EnquiriesReloadManager
import app.elvaren.ImageUploadTarget
import app.elvaren.ImageUploaderImpl
import app.elvaren.LauncherConstants
import app.elvaren.NetworkChecker
import app.elvaren.PushRegistrar
import app.elvaren.UserAgentBuilder
import com.bravatec.android.lib.android.extensions.getPath
import com.bravatec.android.lib.webview.GpBusinessType
import com.bravatec.android.lib.webview.TkwwJsProxyConfig
import com.bravatec.android.lib.webview.TkwwWebView
import com.bravatec.android.lib.webview.TkwwWebViewConfig
import com.bravatec.android.lib.webview.js.events.JsProxyEvent
import com.bumptech.glide.Glide
import com.google.gson.Gson
import cyrenor.DefaultCyreNor
import gallery.GalleryFragment
import java.io.File
import java.net.URLConnection
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import net.wellavik.empresas.MainApplication
import net.wellavik.empresas.commons.legacycode.api.models.GalleryItem
import net.wellavik.empresas.commons.legacycode.api.models.ItemMenu
import net.wellavik.empresas.commons.legacycode.api.models.UploadResponse
import net.wellavik.empresas.screens.main.MainActivity
import org.json.JSONArray
import org.koin.android.ext.android.get
import push.DeviceTokenHandler
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import screens.BackHandler
import screens.Screen
import state.AppState

/**
 * The web screen of a web tab: its page in a TkwwWebView, and what the page posts handed on to the
 * app.
 */
class EnquiriesWebViewFragment : Fragment(), Screen, BackHandler {

    class WebViewHolder(val tkwwWebView: TkwwWebView)

    /**
     * Made with the first view and kept while the fragment lives, so the page survives detaching.
     */
    var webViewHolder: WebViewHolder? = null
        /**
         * Readable from outside, but set only in onCreateView, once per fragment instance.
         */
        private set
    /**
     * Used both as the config's root URL and as the first page loaded; null until onCreate or
     * loadUrl sets it.
     */
    private var startUrl: String? = null
    /**
     * The last Uploader event; the chooser result reads its callbacks, and the next Uploader event
     * replaces it.
     */
    private var pendingUpload: WebViewJsProxyEvent.Uploader? = null
    private val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Registered in a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires. A cancelled pick or a result without data does nothing, and
     * the page is not told.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uploader = pendingUpload ?: return@registerForActivityResult
        val data = result.data?.takeIf { result.resultCode == Activity.RESULT_OK } ?: return@registerForActivityResult
        // With several files picked, clipData holds them all, so three chosen files give three
        // upload calls; a single pick comes only in data.
        val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data.data)
        uris.forEach { upload(uploader, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A URL that loadUrl stored before onCreate wins over the argument; requireArguments
        // throws for an instance not made through newInstance.
        if (startUrl == null) startUrl = requireArguments().getString(ARG_URL)
        // Outside MainActivity no reload or clear signals are observed.
        val signals = mainActivity?.reloadSignals ?: return
        // The owner is the fragment, not its view, which matches the web view's lifetime; a signal
        // acts only when getContentIfNotHandled returns content.
        signals.reload.observe(this) { event -> event.getContentIfNotHandled()?.let { webViewHolder?.tkwwWebView?.reload() } }
        signals.clear.observe(this) { event -> event.getContentIfNotHandled()?.let { webViewHolder?.tkwwWebView?.clearHistory() } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only a new web view is prepared and loaded; a reused one keeps its page.
        val webView = webViewHolder?.tkwwWebView ?: TkwwWebView(requireContext()).also {
            webViewHolder = WebViewHolder(it)
            prepare(it)
            it.loadUrl(startUrl.orEmpty())
        }
        (webView.parent as? ViewGroup)?.removeView(webView)
        return webView
    }

    /**
     * Loads url here, or keeps it as the first page while there is no web view yet.
     */
    fun loadUrl(url: String) {
        webViewHolder?.tkwwWebView?.loadUrl(url) ?: run { startUrl = url }
    }

    /**
     * True only while the page has history to go back to, so the back press goes to the web view.
     */
    override fun shouldHandleBack(): Boolean = webViewHolder?.tkwwWebView?.canGoBack() == true

    override fun handleBack() {
        webViewHolder?.tkwwWebView?.goBack()
    }

    /**
     * onPageStarted reports the selected tab index, or -1 when there is no MainActivity or
     * navigation controller.
     */
    private fun prepare(webView: TkwwWebView) {
        webView.prepare(
            TkwwWebViewConfig(
                rootUrl = startUrl.orEmpty(),
                type = GpBusinessType(MainApplication.APP_VERSION),
                settings = TkwwWebViewConfig.Settings(userAgent = UserAgentBuilder.buildUserAgent(webView)),
                webViewClient = TkwwWebViewConfig.WebViewClient(
                    onPageStarted = { url, _ ->
                        EnquiriesReloadManager.manageOnPageStarted(mainActivity?.navigationController?.selectedIndex ?: -1, url.orEmpty())
                    },
                    onShouldOverride = { url, loadWithHeaders, _ ->
                        when {
                            // A null URL returns false and leaves the load to the WebView.
                            url == null -> false
                            // A URL that DefaultCyreNor allows, checked against an empty list,
                            // loads in this view with the custom headers.
                            DefaultCyreNor().isAllowedUrl(url, emptyList()) -> loadWithHeaders(url)
                            else -> {
                                // Any other URL opens in another app through ACTION_VIEW, and
                                // returning true stops the WebView from loading it.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                true
                            }
                        }
                    }
                )
            ),
            TkwwJsProxyConfig(jsListener = ::onJsProxyEvent)
        )
    }

    /**
     * The page calls this off the main thread; the event is handled on it.
     */
    private fun onJsProxyEvent(jsProxyEvent: JsProxyEvent) {
        // A message that does not decode becomes Unknown; once the fragment is detached, activity
        // is null and the event is dropped.
        val event = decode(jsProxyEvent.message)
        activity?.runOnUiThread { handle(event) }
    }

    private fun handle(event: WebViewJsProxyEvent) {
        // Events with no branch here, among them AppShowGuestLayer, AppLinking and Unknown, reach
        // else and are ignored. ShowBars passes true only when visibility is "true", in any letter
        // case.
        when (event) {
            is WebViewJsProxyEvent.ShowBars -> mainActivity?.showBars(event.visibility.toBoolean())
            is WebViewJsProxyEvent.BrandSelected -> get<AppState>().brand = event.data
            is WebViewJsProxyEvent.StorefrontSelected -> get<AppState>().storefront = event.data
            is WebViewJsProxyEvent.AppStats -> AnalyticsUtils(requireContext().applicationContext).trackEvent(event.action, mapOf("data" to event.data))
            is WebViewJsProxyEvent.NavBarMenuOptions -> mainActivity?.menuItems = Gson().fromJson(event.data, Array<ItemMenu?>::class.java).toList()
            is WebViewJsProxyEvent.AppGallery -> mainActivity?.navigationController?.pushScreen(GalleryFragment.newInstance(galleryItems(event.data)), GALLERY_TAG)
            is WebViewJsProxyEvent.Uploader -> {
                // Stored before the chooser launches so that its result knows which callbacks to
                // run.
                pendingUpload = event
                fileChooser.launch(
                    Intent(Intent.ACTION_GET_CONTENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes(event.type))
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, event.allowMultiple)
                )
            }
            is WebViewJsProxyEvent.IsLogged -> if (event.message.toBoolean()) {
                DeviceTokenHandler.v2Token?.let { get<PushRegistrar>().registerDevice(it, DeviceTokenHandler.oldV2Token) }
            } else {
                // This clear goes to the reloadSignals observed in onCreate, whose handler clears
                // the web view's history.
                mainActivity?.reloadSignals?.postClear()
            }
            else -> Unit
        }
    }

    /**
     * Expects a JSON array of objects. A missing or empty url gives a null url, and a missing type
     * gives an empty string: [{"url":"a.jpg","type":"image"},{"type":"video"}] gives two items,
     * the second with a null url. Data that is not an array throws JSONException.
     */
    private fun galleryItems(data: String): ArrayList<Parcelable> {
        val items = JSONArray(data)
        return (0 until items.length()).mapTo(ArrayList()) {
            val item = items.getJSONObject(it)
            GalleryItem(item.optString("url").takeIf { url -> url.isNotEmpty() }, item.optString("type"))
        }
    }

    /**
     * Sends a chosen file to the API: an image as JPEG through ImageUploadTarget, any other file as
     * it is. The page hears of a failure through errorCallback, and of the stored file through a
     * message event carrying the API's answer.
     */
    private fun upload(uploader: WebViewJsProxyEvent.Uploader, uri: Uri) {
        val context = requireContext()
        val webView = webViewHolder?.tkwwWebView ?: return
        // When offline, the page's errorCallback runs and nothing is uploaded.
        if (!NetworkChecker.isNetworkAvailable(context, false)) {
            webView.evaluateJavascript(uploader.errorCallback)
            return
        }
        // Only the text after the last slash is kept, so a segment "primary:Download/a.pdf" gives
        // "a.pdf"; with no segment the name is "upload".
        val fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "upload"
        val mimeType = context.contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(fileName)
        // The copy goes to the cache directory under that name, so a later file with the same name
        // overwrites it.
        val outputFile = File(context.cacheDir, fileName)
        val callback = object : Callback<UploadResponse?> {
            override fun success(result: UploadResponse?, response: Response?) {
                // The API's answer is serialized with Gson and posted to the page; a null result
                // posts null.
                webView.evaluateJavascript("window.postMessage(${Gson().toJson(result)}, '*')")
            }

            override fun failure(error: RetrofitError?) {
                webView.evaluateJavascript(uploader.errorCallback)
            }
        }
        // A null or non-image MIME type takes the else branch.
        if (mimeType in LauncherConstants.FileTypes.imageMimeTypes) {
            Glide.with(this).asBitmap().load(uri).into(
                ImageUploadTarget(uri.getPath(context), outputFile, fileName, webView, uploader.beforeCallback, callback, ImageUploaderImpl())
            )
        } else {
            context.contentResolver.openInputStream(uri)?.use { input -> outputFile.outputStream().use { input.copyTo(it) } }
            ImageUploaderImpl().upload(mimeType, outputFile, uploader.beforeCallback, fileName, webView, callback)
        }
    }

    companion object {
        private const val ARG_URL = "url"
        private const val GALLERY_TAG = "gallery"

        /**
         * ignoreUnknownKeys lets a message carry fields its class lacks. The "event" field picks
         * the subclass by its serial name, so only the subclasses registered below can decode.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            classDiscriminator = "event"
            serializersModule = SerializersModule {
                polymorphic(WebViewJsProxyEvent::class) {
                    subclass(WebViewJsProxyEvent.BrandSelected::class)
                    subclass(WebViewJsProxyEvent.StorefrontSelected::class)
                    subclass(WebViewJsProxyEvent.NavBarMenuOptions::class)
                    subclass(WebViewJsProxyEvent.ShowBars::class)
                    subclass(WebViewJsProxyEvent.IsLogged::class)
                    subclass(WebViewJsProxyEvent.AppStats::class)
                    subclass(WebViewJsProxyEvent.AppGallery::class)
                    subclass(WebViewJsProxyEvent.AppShowGuestLayer::class)
                    subclass(WebViewJsProxyEvent.AppLinking::class)
                    subclass(WebViewJsProxyEvent.Uploader::class)
                }
            }
        }

        /**
         * The event a page's message names by its serial name under "event"; Unknown when it names
         * none or does not decode.
         */
        private fun decode(message: String): WebViewJsProxyEvent =
            runCatching { json.decodeFromString(PolymorphicSerializer(WebViewJsProxyEvent::class), message) }.getOrDefault(WebViewJsProxyEvent.Unknown)

        /**
         * The MIME types a chooser offers for the page's upload type: image, document, video, or
         * images and videos for any other.
         */
        private fun mimeTypes(type: String): Array<String> = when (type) {
            "image" -> LauncherConstants.FileTypes.imageMimeTypes
            "document" -> LauncherConstants.FileTypes.documentMimeTypes
            "video" -> LauncherConstants.FileTypes.videoMimeTypes
            else -> LauncherConstants.FileTypes.imageAndVideoMimeTypes
        }

        /**
         * This is the only code that sets ARG_URL, which onCreate requires.
         */
        fun newInstance(url: String): EnquiriesWebViewFragment =
            EnquiriesWebViewFragment().apply { arguments = bundleOf(ARG_URL to url) }
    }
}
