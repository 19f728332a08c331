/*
 * Contract for sending a local file together with a tag script that is run in the given web view;
 * results arrive through the Retrofit callback.
 */
package app.elvaren

import com.bravatec.android.lib.webview.TkwwWebView
import java.io.File
import net.wellavik.empresas.commons.legacycode.api.models.UploadResponse
import retrofit.Callback

interface ImageUploader {

    fun upload(
        mimeType: String?,
        outputFile: File?,
        uploadTag: String?,
        fileName: String?,
        webView: TkwwWebView,
        callback: Callback<UploadResponse?>?
    )
}
