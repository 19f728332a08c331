package fonts

import android.content.Context
import android.graphics.Typeface

/**
 * The typefaces of the menu: the system's sans-serif for text, bold for badges.
 */
@Suppress("UNUSED_PARAMETER")
object TypefaceProvider {
    fun textTypeface(context: Context): Typeface = Typeface.SANS_SERIF

    fun badgeTypeface(context: Context): Typeface = Typeface.DEFAULT_BOLD
}
