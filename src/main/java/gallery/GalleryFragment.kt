/*
 * Shows a gallery as a ViewPager: newInstance stores the items in the arguments, and onCreateView
 * builds the pager and hands them to GalleryPagerAdapter, which works on the child fragment
 * manager.
 */
package gallery

import adapters.GalleryPagerAdapter
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import res.R
import screens.Screen

/**
 * The gallery the page opens: a page for each of its items.
 */
class GalleryFragment : Fragment(), Screen {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager(requireContext()).apply {
            // A pager created in code has no id, so it is given a fixed one.
            id = R.id.gallery_pager
            // Missing items give an empty pager, but requireArguments still throws if no arguments
            // were set.
            @Suppress("DEPRECATION")
            adapter = GalleryPagerAdapter(childFragmentManager, requireArguments().getParcelableArrayList(ARG_ITEMS) ?: arrayListOf())
        }

    companion object {
        private const val ARG_ITEMS = "items"

        fun newInstance(items: ArrayList<Parcelable>): GalleryFragment = GalleryFragment().apply { arguments = bundleOf(ARG_ITEMS to items) }
    }
}
