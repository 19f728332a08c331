package net.wellavik.empresas.commons.legacycode.api.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of a gallery the page opens: its url and its type ("photo" for an image).
 */
data class GalleryItem(val url: String?, val type: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GalleryItem> {
        override fun createFromParcel(source: Parcel): GalleryItem = GalleryItem(source.readString(), source.readString())

        override fun newArray(size: Int): Array<GalleryItem?> = arrayOfNulls(size)
    }
}
