/*
 * Builds a FragmentNavigator destination carrying the given id and fragment class name, as the
 * navigation helpers expect.
 */
package com.bravatec.android.lib.android.extensions

import androidx.annotation.IdRes
import androidx.navigation.fragment.FragmentNavigator

internal fun FragmentNavigator.createDestination(
    @IdRes destinationId: Int,
    className: String
): FragmentNavigator.Destination =
    createDestination().apply {
        id = destinationId
        setClassName(className)
    }
