/*
 * Small View helpers: one switches visibility between VISIBLE and GONE, the other builds a styled
 * Material Snackbar on this view.
 */
package com.bravatec.android.lib.android.extensions

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.bravatec.android.lib.android.classes.SnackbarAction

fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * A Snackbar on this view with the given icon before its text, colours, action and dismiss callback.
 */
fun View.customSnackbar(
    title: String,
    @DrawableRes icon: Int? = null,
    @ColorRes textColor: Int? = null,
    action: SnackbarAction? = null,
    @ColorRes backgroundColor: Int? = null,
    onDismissed: Snackbar.Callback? = null,
    duration: Int = Snackbar.LENGTH_SHORT
): Snackbar = Snackbar.make(this, title, duration).apply {
    // The text view is found by Material's snackbar_text id; if it is absent, the icon is skipped.
    val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
    // The icon sits at the start of the text, with no top, end or bottom drawable.
    icon?.let { textView?.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
    textColor?.let { setTextColor(ContextCompat.getColor(context, it)) }
    backgroundColor?.let { setBackgroundTint(ContextCompat.getColor(context, it)) }
    // The clicked View is dropped and only onClick runs; Snackbar dismisses itself after an action
    // click.
    action?.let { setAction(it.text) { _ -> it.onClick() } }
    onDismissed?.let { addCallback(it) }
}
