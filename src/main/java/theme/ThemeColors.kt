/*
 * Gives the color resource ids for primary and primary icon.
 */
package theme

import res.R

object ThemeColors {
    val primary = R.color.colorPrimary
    val primaryIconColor = R.color.primary_icon
}
