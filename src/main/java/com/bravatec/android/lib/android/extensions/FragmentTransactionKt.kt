package com.bravatec.android.lib.android.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * Makes fragment primary and tries to commit before returning, so later lookups see the change.
 */
fun FragmentTransaction.push(fragment: Fragment, allowReordering: Boolean = true) {
    setPrimaryNavigationFragment(fragment)
    setReorderingAllowed(allowReordering)
    try {
        commitNow()
    } catch (e: IllegalStateException) {
        e.printStackTrace()
        // Falls back to an asynchronous commit when a synchronous one is not allowed
        commit()
    }
}
