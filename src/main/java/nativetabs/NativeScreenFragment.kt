package nativetabs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import screens.Screen

/**
 * The native screen of a tab whose web tab is off: it shows the tab's title.
 */
open class NativeScreenFragment : Fragment(), Screen {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            setText(requireArguments().getInt(ARG_TITLE))
        }

    companion object {
        const val ARG_TITLE = "title"

        fun arguments(title: Int): Bundle = bundleOf(ARG_TITLE to title)
    }
}
