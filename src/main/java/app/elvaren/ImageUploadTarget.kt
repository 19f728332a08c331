/*
 * Glide target that, once a bitmap has loaded, writes it to outputFile and then passes that file
 * to the uploader as an "image/jpeg" upload. The web view, tag, file name and callback are only
 * forwarded to the uploader.
 */
package app.elvaren

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bravatec.android.lib.android.classes.copyImageToFile
import com.bravatec.android.lib.webview.TkwwWebView
import java.io.File
import net.wellavik.empresas.commons.legacycode.api.models.UploadResponse
import retrofit.Callback

class ImageUploadTarget(
    private val sourcePath: String?,
    private val outputFile: File,
    private val fileName: String?,
    private val webView: TkwwWebView,
    private val uploadTag: String?,
    private val callback: Callback<UploadResponse?>,
    private val uploader: ImageUploader
) : CustomTarget<Bitmap>() {

    /**
     * The bitmap is not kept after onResourceReady, so there is nothing to release here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}


    /**
     * The copy must finish before upload is called, because the uploader reads outputFile
     * directly.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        copyImageToFile(
            resource,
            sourcePath,
            outputFile,
            90,
            false
        )
        uploader.upload("image/jpeg", outputFile, uploadTag, fileName, webView, callback)
    }
}
