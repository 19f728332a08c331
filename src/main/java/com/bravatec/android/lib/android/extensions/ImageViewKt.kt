/*
 * ImageView helpers that set images from drawables, named resources and URLs, and that apply
 * tints. loadUrl checks the URL and context first. It sends remote SVGs to loadRemoteSvg, which
 * requests a PictureDrawable through GlideApp, and loads everything else as a Drawable with Glide.
 * In both cases success and failure go to the caller's callbacks. loadUrlWithTarget instead hands
 * the decoded Bitmap to callbacks.
 */
package com.bravatec.android.lib.android.extensions

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.net.toUri
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import com.bravatec.android.lib.android.classes.GlideApp
import com.bravatec.android.lib.android.classes.SvgSoftwareLayerSetter

/**
 * A null drawable clears the image and collapses the view; any other drawable is shown.
 */
fun ImageView.drawableOrGone(drawable: Drawable?) {
    setImageDrawable(drawable)
    visibleOrGone(drawable != null)
}

/**
 * Each "&" in the name becomes "and" before the lookup; an id of 0 is taken as no match and clears
 * the image rather than keeping the old one.
 */
fun ImageView.loadDrawable(drawableName: String?) {
    drawableName?.replace("&", "and").let {
        val resource = context.getResourceIdFromDrawable(it)
        if (resource != 0) {
            setImageResource(resource)
        } else {
            setImageDrawable(null)
        }
    }
}

/**
 * Same as loadDrawable, but looks the name up among mipmap resources.
 */
fun ImageView.loadMipmap(drawableName: String?) {
    drawableName?.replace("&", "and").let {
        val resource = context.getResourceIdFromMipmap(it)
        if (resource != 0) {
            setImageResource(resource)
        } else {
            setImageDrawable(null)
        }
    }
}

/**
 * Errors while building the request and while starting the load are each caught and printed, so
 * neither reaches the caller; the callbacks are passed to SvgSoftwareLayerSetter.
 */
private fun ImageView.loadRemoteSvg(
    url: String,
    centerCrop: Boolean = false,
    priorityImmediate: Boolean = false,
    onResourceReady: ((resource: Drawable) -> Unit)? = null,
    onLoadFailed: ((e: Exception?) -> Unit)? = null
) {
    runCatching {
        val glide = GlideApp.with(context)
            .`as`(PictureDrawable::class.java)
            .listener(SvgSoftwareLayerSetter(onResourceReady, onLoadFailed))
        if (centerCrop) {
            glide.centerCrop()
        }
        if (priorityImmediate) {
            glide.priority(Priority.IMMEDIATE)
        }
        runCatching {
            glide
                .load(url.toUri())
                .into(this)
        }.onFailure {
            it.printStackTrace()
        }
    }.onFailure {
        it.printStackTrace()
    }
}

fun ImageView.loadUrl(
    url: String?,
    centerCrop: Boolean = false,
    onResourceReady: ((resource: Drawable) -> Unit)? = null,
    onLoadFailed: ((e: Exception?) -> Unit)? = null,
    @DrawableRes placeHolderImg: Int? = null,
    priorityImmediate: Boolean = false,
    overrideSize: Boolean = false
) {
    // A null URL or a context failing isValid does nothing, and onLoadFailed is not called either.
    if (url == null || context.isValid().not()) return
    if (url.isRemoteSvg()) {
        loadRemoteSvg(url, centerCrop, priorityImmediate, onResourceReady, onLoadFailed)
    } else {
        val glideRequester = Glide.with(this).load(url)

        if (centerCrop) {
            glideRequester.centerCrop()
        }

        placeHolderImg?.let {
            glideRequester.placeholder(it)
        }

        if (priorityImmediate) {
            glideRequester.priority(Priority.IMMEDIATE)
        }

        // SIZE_ORIGINAL loads the image at its source size instead of fitting it to the view's
        // bounds.
        if (overrideSize) {
            glideRequester.override(SIZE_ORIGINAL)
        }

        glideRequester
            .listener(
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        onLoadFailed?.invoke(e)
                        // Returning true marks the failure as handled, so Glide skips the target's
                        // own failure handling and sets no error drawable.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        onResourceReady?.invoke(resource)
                        // Returning false lets Glide go on to put the drawable into this view
                        // after the callback.
                        return false
                    }
                }
            ).into(this)
    }
}

fun ImageView.loadUrlWithTarget(
    url: String?,
    onLoadStarted: (() -> Unit)? = null,
    onResourceReady: ((resource: Bitmap) -> Unit)? = null,
    onLoadCleared: (() -> Unit)? = null,
    onLoadFailed: (() -> Unit)? = null
) {
    // The Bitmap goes only to onResourceReady; this call never changes the view's image.
    if (url == null || context.isValid().not()) return
    Glide
        .with(this)
        .asBitmap()
        .load(url)
        .into(
            object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    onLoadStarted?.invoke()
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    onResourceReady?.invoke(resource)
                }

                // Runs when the request is cleared; after that, the Bitmap passed earlier should
                // no longer be used.
                override fun onLoadCleared(placeholder: Drawable?) {
                    onLoadCleared?.invoke()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onLoadFailed?.invoke()
                }
            }
        )
}

/**
 * One color is used for every state, so the tint does not change when the view is pressed or
 * disabled.
 */
fun ImageView.setTintColor(colorInt: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colorInt))
}
