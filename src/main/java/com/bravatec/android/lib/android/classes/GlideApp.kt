package com.bravatec.android.lib.android.classes

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide with this library's components (SvgModule) registered.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)
}
