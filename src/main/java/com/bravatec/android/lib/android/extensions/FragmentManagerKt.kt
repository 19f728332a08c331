/*
 * Drives fragment navigation by hand on a FragmentManager, keyed by tags. navigateTo and
 * navigateWithoutPersistingTo find the target by a tag taken from an existing instance or from the
 * destination id. They take the current primary navigation fragment out of view, then show, attach
 * or create the target. Each path ends in push, which commits and marks the target as primary, so
 * the next call finds it through getPrimaryNavigationFragment.
 */
package com.bravatec.android.lib.android.extensions

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * Creates the fragment through fragmentFactory, so a custom factory is used, adds it under tag and
 * commits at once via push.
 */
fun FragmentManager.addFragmentInstance(
    transaction: FragmentTransaction,
    classLoader: ClassLoader,
    containerId: Int,
    className: String,
    tag: String,
    args: Bundle? = null
) {
    fragmentFactory.instantiate(classLoader, className).also {
        it.arguments = args
        transaction.add(containerId, it, tag)
    }.apply {
        transaction.push(this)
    }
}

/**
 * Gives the transaction the animations of navOptions; an unset one (-1) is none.
 */
private fun FragmentTransaction.setAnimations(navOptions: NavOptions?) = navOptions?.run {
    setCustomAnimations(maxOf(enterAnim, 0), maxOf(exitAnim, 0), maxOf(popEnterAnim, 0), maxOf(popExitAnim, 0))
}

internal fun FragmentManager.navigateTo(
    destination: FragmentNavigator.Destination,
    containerId: Int,
    classLoader: ClassLoader,
    hasClearBackstack: Boolean = false,
    shouldReuseInstance: Boolean = true,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    // Reuses the tag of an existing fragment of the destination class, else falls back to the
    // destination id; e.g. id 42 with no such fragment gives tag "42", and a match whose tag is
    // null also gives "42".
    val tag =
        fragments.firstOrNull { it.javaClass.name == destination.className }?.tag
            ?: destination.id.toString()

    val transaction = beginTransaction()
    transaction.setAnimations(navOptions)
    if (!hasClearBackstack) {
        // The current primary fragment is hidden, not removed, so its instance and view survive
        // for a later show.
        getPrimaryNavigationFragment()?.let {
            transaction.hide(it)
            it.safetyChangeLifecycleState(CustomNavGraphState.HIDDEN)
            it.manageChildrenLifecycle(
                isHidden = true
            )
        }
        fragments.firstOrNull {
            it.tag.isNullOrEmpty()
        }?.let {
            transaction.replace(containerId, it, it.id.toString())
        }

        val prevFragment = findFragmentByTag(tag)
        if (prevFragment != null) {
            // With reuse, the kept instance is shown again and keeps its old arguments; otherwise
            // it is dropped and a fresh one is built with args under the same tag.
            if (shouldReuseInstance) {
                transaction.show(prevFragment)
                transaction.push(prevFragment)
                prevFragment.safetyChangeLifecycleState(CustomNavGraphState.SHOWN)
                prevFragment.manageChildrenLifecycle(
                    isHidden = false
                )
            } else {
                transaction.remove(prevFragment)
                addFragmentInstance(
                    transaction = transaction,
                    classLoader = classLoader,
                    containerId = containerId,
                    className = destination.className,
                    tag = tag,
                    args = args
                )
            }
        } else {
            addFragmentInstance(
                transaction = transaction,
                classLoader = classLoader,
                containerId = containerId,
                className = destination.className,
                tag = tag,
                args = args
            )
        }
    } else {
        // Clearing removes every fragment the manager holds, hidden ones included, before adding
        // the destination.
        fragments.forEach { transaction.remove(it) }
        addFragmentInstance(
            transaction = transaction,
            classLoader = classLoader,
            containerId = containerId,
            className = destination.className,
            tag = tag,
            args = args
        )
    }
}

/**
 * Like navigateTo without clearing, but the outgoing fragment is detached, which tears down its
 * view while the instance stays in the manager, and an existing target is reattached rather than
 * shown.
 */
internal fun FragmentManager.navigateWithoutPersistingTo(
    destination: FragmentNavigator.Destination,
    containerId: Int,
    classLoader: ClassLoader,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    val tag =
        fragments.firstOrNull { it.javaClass.name == destination.className }?.tag
            ?: destination.id.toString()
    val transaction = beginTransaction()
    transaction.setAnimations(navOptions)
    getPrimaryNavigationFragment()?.let {
        transaction.detach(it)
    }

    val prevFragment = findFragmentByTag(tag)
    if (prevFragment != null) {
        transaction.attach(prevFragment)
        transaction.push(prevFragment)
    } else {
        addFragmentInstance(
            transaction = transaction,
            classLoader = classLoader,
            containerId = containerId,
            className = destination.className,
            tag = tag,
            args = args
        )
    }
}

internal fun FragmentManager.setupForAccessibility() {
    // Only the topmost fragment stays visible to accessibility services
    addOnBackStackChangedListener {
        fragments.forEach {
            // Fragments without a view yet are skipped; the last entry in fragments counts as the
            // topmost.
            val child = it.view ?: return@forEach
            child.importantForAccessibility = if (it == fragments.lastOrNull()) {
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
        }
    }
}
