/*
 * Holds the bar item id that MainActivity treats as the menu opener.
 */
package resources

import res.R

object TabIds {
    val profileItem = R.id.profile_item
}
