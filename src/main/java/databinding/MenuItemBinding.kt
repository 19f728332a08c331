/*
 * Inflates menu_item and keeps its image, text and badge views, each found by id once; every
 * lookup uses !!, so a layout missing one of these ids throws at inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.joanzapata.iconify.widget.IconTextView
import res.R

/**
 * Binding of menu_item.xml.
 */
class MenuItemBinding private constructor(
    val root: View,
    val imageView: ImageView,
    val textView: TextView,
    val badgeCount: IconTextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MenuItemBinding {
            // Inflating with attach false still takes layout params from parent; with
            // attachToParent true and a null parent, nothing is added.
            val root = inflater.inflate(R.layout.menu_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return MenuItemBinding(
                root,
                root.findViewById<ImageView>(R.id.imageView)!!,
                root.findViewById<TextView>(R.id.textView)!!,
                root.findViewById<IconTextView>(R.id.badgeCount)!!
            )
        }
    }
}
