package adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.joanzapata.iconify.widget.IconTextView
import com.bravatec.android.lib.android.extensions.getResourceIdFromMipmap
import databinding.MenuItemBinding
import fonts.TypefaceProvider
import java.util.Locale
import net.wellavik.empresas.commons.legacycode.api.models.ItemMenu
import theme.ThemeColors

/**
 * Adapter that shows the menu items with their icon, anchor text and badge
 */
class MenuAdapter(
    private val appContext: Context,
    context: Context,
    itemMenuList: List<ItemMenu?>
) :
    ArrayAdapter<ItemMenu?>(context, 0, itemMenuList) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get the data item for this position
        val itemMenu = getItem(position)
        var currentView = convertView

        // Check if an existing view is being reused, otherwise inflate the view
        val binding: ViewHolder
        // The ViewHolder is kept in the row's tag, so a recycled row must be one this adapter
        // inflated.
        if (currentView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            val itemBinding = MenuItemBinding.inflate(LayoutInflater.from(context), parent, false)
            binding = ViewHolder(itemBinding)
            currentView = itemBinding.root.apply {
                tag = binding
            }
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            binding = currentView.tag as ViewHolder
        }
        // The icon name is lowercased before the mipmap lookup, and a result of 0 means no
        // resource was found.
        var iconId = appContext.getResourceIdFromMipmap(
            (itemMenu?.icon ?: "")
                .lowercase(Locale.getDefault())
        )
        // An unknown icon falls back to the "right" mipmap.
        if (iconId == 0) iconId = appContext.getResourceIdFromMipmap("right")
        binding.iconView.visibility = if (iconId == 0) View.GONE else View.VISIBLE
        val icon: Drawable? = ContextCompat.getDrawable(appContext, iconId)
        val colorStateList: ColorStateList? =
            ContextCompat.getColorStateList(appContext, ThemeColors.primaryIconColor)
        val wrappedDrawable = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTintList(wrappedDrawable, colorStateList)
        binding.iconView.setImageDrawable(wrappedDrawable)
        binding.anchorView.typeface = TypefaceProvider.textTypeface(appContext)
        binding.badgeView.typeface = TypefaceProvider.badgeTypeface(appContext)
        binding.anchorView.text = itemMenu?.anchor
        try {
            val badge = itemMenu?.badge
            if (badge != null) {
                // A value such as "12" gives 12 and shows the badge. Text that is not a number
                // throws NumberFormatException here and skips the rest of this block.
                if (Integer.valueOf(badge) > 0) {
                    binding.badgeView.text = itemMenu?.badge
                    binding.badgeView.visibility = View.VISIBLE
                } else binding.badgeView.visibility = View.GONE
            } else binding.badgeView.visibility = View.GONE
        } catch (e: NumberFormatException) {
            // a non-numeric badge is hidden too
            binding.badgeView.visibility = View.GONE
        }
        // The exact string "0" keeps the badge's room: it is INVISIBLE rather than GONE.
        if (itemMenu?.badge == "0") binding.badgeView.visibility = View.INVISIBLE
        // Return the completed view to render on screen
        return currentView
    }

    class ViewHolder(binding: MenuItemBinding) {
        val iconView: ImageView
        val anchorView: TextView
        val badgeView: IconTextView

        init {
            iconView = binding.imageView
            anchorView = binding.textView
            badgeView = binding.badgeCount
        }
    }
}
