package com.bravatec.android.lib.android.classes

import android.graphics.Bitmap
import android.media.ExifInterface
import java.io.File

/**
 * Writes the bitmap to outputFile as JPEG at the given quality. With keepOrientation, the EXIF
 * orientation of the image at sourcePath is copied to the new file.
 */
fun copyImageToFile(bitmap: Bitmap, sourcePath: String?, outputFile: File, quality: Int, keepOrientation: Boolean) {
    outputFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    if (keepOrientation && sourcePath != null) {
        val orientation = ExifInterface(sourcePath).getAttribute(ExifInterface.TAG_ORIENTATION) ?: return
        ExifInterface(outputFile.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
            saveAttributes()
        }
    }
}
