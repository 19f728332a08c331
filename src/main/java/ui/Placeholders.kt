package ui

import res.R

/**
 * Gives the drawable id used as the avatar placeholder.
 */
object Placeholders {
    val avatar = R.drawable.avatar_placeholder
}
