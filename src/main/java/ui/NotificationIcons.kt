/*
 * Gives the drawable id of the small notification icon.
 */
package ui

import res.R

object NotificationIcons {
    val small = R.drawable.sp_ic_notification
}
