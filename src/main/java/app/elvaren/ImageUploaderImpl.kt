/*
 * Runs the tag as JavaScript in the web view and uploads the file through
 * ServiceProvider.appV1Service, passing the randomised key so script and upload refer to the same
 * value.
 */
package app.elvaren

import com.bravatec.android.lib.webview.TkwwWebView
import java.io.File
import net.wellavik.empresas.commons.legacycode.api.models.UploadResponse
import retrofit.Callback
import retrofit.mime.TypedFile

class ImageUploaderImpl : ImageUploader {

    override fun upload(
        mimeType: String?,
        outputFile: File?,
        uploadTag: String?,
        fileName: String?,
        webView: TkwwWebView,
        callback: Callback<UploadResponse?>?
    ) {
        val typedFile = TypedFile(mimeType, outputFile)
        // With a null tag, no script runs and nothing is uploaded.
        uploadTag?.let { tag ->
            val tagSplit = tag.split(Regex("'")).toTypedArray()
            var random: String? = null
            // The key is the text between the first and second single quote: "f('abc')" splits
            // into "f(", "abc", ")" and yields "abc".
            val key = if (tagSplit.size > 1) {
                tagSplit[1]
            } else ""

            // A key found in the tag gets a random suffix, both in the script and in the upload
            if (key.length > 1) {
                // Math.random() * 100 rounded up gives a number from 0 to 100, so "abc" becomes
                // for example "abc-37".
                random = key + "-" + (Math.ceil(Math.random() * 100)).toInt()
                // replace swaps every occurrence of the key in the tag, not only the quoted one.
                webView.evaluateJavascript(tag.replace(key, random))
            } else {
                webView.evaluateJavascript(tag)
            }

            // random stays null when the key has one character or fewer.
            ServiceProvider.appV1Service?.appUploader(typedFile, fileName, random, callback)
        }
    }
}
