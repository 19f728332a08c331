/*
 * Shows one photo: newInstance stores its url in the arguments, and onCreateView loads it into an
 * ImageView that scales it to fit inside.
 */
package gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bravatec.android.lib.android.extensions.loadUrl

/**
 * A gallery page showing one photo.
 */
class PhotoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // Without the url key, getString returns null, and that null is what loadUrl receives.
            loadUrl(requireArguments().getString(ARG_URL))
        }

    companion object {
        const val ARG_URL = "url"

        fun newInstance(url: String): PhotoFragment = PhotoFragment().apply { arguments = bundleOf(ARG_URL to url) }
    }
}
