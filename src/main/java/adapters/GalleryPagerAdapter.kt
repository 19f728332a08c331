/*
 * Feeds a pager one fragment per gallery entry, built when the pager asks for a position. Only a
 * GalleryItem with a url and type "photo" gets a PhotoFragment; every other entry gets an empty
 * Fragment.
 */
package adapters

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import gallery.PhotoFragment
import net.wellavik.empresas.commons.legacycode.api.models.GalleryItem

class GalleryPagerAdapter(
    fm: FragmentManager,
    private val galleryItems: ArrayList<Parcelable>
) : FragmentStatePagerAdapter(
    fm
) {
    override fun getCount(): Int {
        return galleryItems.size
    }

    override fun getItem(position: Int): Fragment {
        // A Parcelable of another class casts to null here and is shown as an empty Fragment.
        val current : GalleryItem? = galleryItems[position] as? GalleryItem
        val url = current?.url
        return when (url){
            null -> Fragment()
            else -> {
                when (current?.type) {
                    "photo" -> PhotoFragment.newInstance(url)
                    else -> Fragment()
                }
            }
        }
    }
}
