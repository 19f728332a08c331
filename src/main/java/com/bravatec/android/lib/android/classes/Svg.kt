/*
 * Adds SVG support to Glide. SvgDecoder parses an InputStream into an AndroidSVG document,
 * SvgDrawableTranscoder renders that document into a Picture wrapped in a PictureDrawable, and
 * SvgModule registers both. SvgSoftwareLayerSetter is a request listener that switches the target
 * ImageView to a software layer when a drawable arrives and switches it back when loading fails.
 */
package com.bravatec.android.lib.android.classes

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/**
 * Registers SVG decoding with Glide (declared in the manifest): an InputStream decodes to an SVG,
 * drawn as a PictureDrawable.
 */
@Suppress("DEPRECATION")
class SvgModule : GlideModule {
    /**
     * The builder is left unchanged.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The transcoder is registered for SVG to PictureDrawable, and the decoder is appended, so
        // Glide tries it after the InputStream decoders already registered.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}

class SvgDecoder : ResourceDecoder<InputStream, SVG> {
    /**
     * Accepts every stream; a non-SVG stream fails in decode instead.
     */
    override fun handles(source: InputStream, options: Options): Boolean = true

    /**
     * The requested width and height are ignored. A parse error is rethrown as IOException, which
     * Glide treats as a failed decode.
     */
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> =
        try {
            SimpleResource(SVG.getFromInputStream(source))
        } catch (e: SVGParseException) {
            throw IOException("Cannot decode SVG", e)
        }
}

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    /**
     * renderToPicture draws the document at its own size.
     */
    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> =
        SimpleResource(PictureDrawable(toTranscode.get().renderToPicture()))
}

/**
 * Draws a loaded SVG in a software layer, which a PictureDrawable needs, and passes the outcome on.
 */
class SvgSoftwareLayerSetter(
    private val onResourceReady: ((resource: PictureDrawable) -> Unit)? = null,
    private val onLoadFailed: ((e: Exception?) -> Unit)? = null
) : RequestListener<PictureDrawable> {
    /**
     * Resets the layer type, and returning false lets Glide's target still run its own failure
     * handling.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<PictureDrawable>, isFirstResource: Boolean): Boolean {
        ((target as? ImageViewTarget<*>)?.view)?.setLayerType(ImageView.LAYER_TYPE_NONE, null)
        onLoadFailed?.invoke(e)
        return false
    }

    override fun onResourceReady(
        resource: PictureDrawable,
        model: Any,
        target: Target<PictureDrawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        ((target as? ImageViewTarget<*>)?.view)?.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null)
        // Returning false lets the target set the drawable itself after the layer change.
        onResourceReady?.invoke(resource)
        return false
    }
}
