package com.bravatec.android.lib.android.extensions

enum class CustomNavGraphState {
    HIDDEN,
    SHOWN
}

/**
 * A fragment told when its navigation graph hides or shows it.
 */
interface CustomNavGraphItem {
    fun onHide()
    fun onShow()
}
