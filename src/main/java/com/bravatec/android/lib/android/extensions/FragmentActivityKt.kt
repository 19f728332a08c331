/*
 * Extension helpers on FragmentActivity that check whether a fragment of a given class is
 * attached, ask the media scanner to index a file, and open system share choosers. scanFile checks
 * storage or media permissions first, then turns a uri into a path if no path was given. The share
 * helpers all build one ACTION_SEND intent through shareContent.
 */
package com.bravatec.android.lib.android.extensions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Looks only at fragments held directly by supportFragmentManager, not at child fragments;
 * filterIsInstance also counts subclasses of fragmentClass.
 */
fun <T : Fragment?> FragmentActivity.isFragmentCreated(fragmentClass: Class<T>): Boolean =
    supportFragmentManager.fragments.run {
        filterIsInstance(fragmentClass).isNotEmpty()
    }

fun FragmentActivity.scanFile(
    path: String? = null,
    uri: Uri? = null,
    mimeTypes: Array<String>? = null,
    onScanCompleted: ((path: String?, uri: Uri?) -> Unit)? = null
) {
    // The media-read pair is used when isTiramisuOrGreater holds, and the legacy external storage
    // pair otherwise; both permissions in the chosen pair must be granted.
    val storagePermissions =
        if (isTiramisuOrGreater) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    // Runs on the IO dispatcher inside lifecycleScope, so the activity's lifecycle cancels it; a
    // missing permission ends the work silently and onScanCompleted is never called.
    lifecycleScope.launch(Dispatchers.IO) {
        if (storagePermissions.any {
                ContextCompat.checkSelfPermission(
                    this@scanFile,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            }) {
            // Storage permissions not granted
            return@launch
        }

        // An explicit path wins over uri; if both are null, or the uri yields no path, no scan is
        // made.
        val scanFilePath = path ?: run {
            uri?.getPath(this@scanFile)
        }

        if (scanFilePath != null) {
            MediaScannerConnection.scanFile(
                this@scanFile,
                arrayOf(scanFilePath),
                mimeTypes
            ) { scannedPath, scannedUri ->
                onScanCompleted?.invoke(scannedPath, scannedUri)
            }
        }
    }
}

fun FragmentActivity.shareText(dialogTitle: String, textToShare: String) =
    shareContent(dialogTitle, "text/plain", text = textToShare)

fun FragmentActivity.shareImage(dialogTitle: String, uriToShare: Uri) =
    shareContent(dialogTitle, "image/*", uri = uriToShare)

/**
 * Opens a chooser for an ACTION_SEND of the given content.
 */
fun FragmentActivity.shareContent(dialogTitle: String, type: String, subject: String? = null, text: String? = null, uri: Uri? = null) {
    val intent = Intent(Intent.ACTION_SEND).setType(type)
    subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
    text?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
    // The read grant lets the app picked in the chooser open a content uri it could not otherwise
    // reach.
    uri?.let {
        intent.putExtra(Intent.EXTRA_STREAM, it)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, dialogTitle))
}
