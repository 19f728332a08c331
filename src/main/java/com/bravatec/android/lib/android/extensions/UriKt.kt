package com.bravatec.android.lib.android.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * File path of a file URI, or of a content URI whose provider gives its data column; null otherwise.
 */
fun Uri.getPath(context: Context): String? = when (scheme) {
    ContentResolver.SCHEME_FILE -> path
    ContentResolver.SCHEME_CONTENT -> runCatching {
        context.contentResolver.query(this, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull()
    else -> null
}

/**
 * Same scheme, host and path; when strict, the same query parameters too.
 */
fun isEqual(first: Uri, second: Uri, strict: Boolean): Boolean =
    first.scheme == second.scheme && first.host == second.host && first.path == second.path &&
        (!strict || first.queryParameterNames.associateWith { first.getQueryParameters(it) } ==
            second.queryParameterNames.associateWith { second.getQueryParameters(it) })
