package navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import screens.BackHandler
import screens.Screen

/**
 * startIndex is both the slice selected at start and the one resetDeepNavigation and resetToRoot
 * return to.
 */
open class DeepNavigationController(
    val startIndex: Int = 0
) {

    /**
     * When null, every fragment transaction below is skipped through the safe calls, but the stack
     * bookkeeping and lifecycle callbacks still run.
     */
    var fragmentManager: FragmentManager? = null
    var containerId: Int = 0
    var selectedIndex: Int = startIndex

    /**
     * Represents a set of lifecycle callbacks that a screen can implement
     * to respond to deep navigation events.
     *
     * All methods have default no-op implementations.
     */
    interface ScreenLifecycle {
        fun onDeactivate() {}
        fun onActivate() {}
        fun onRemoved() {}
        fun onTopChanged(visible: Boolean) {}
        fun onCoveredByPush() {}
    }

    /**
     * All the slices with their navigation stacks (lists of screens).
     * Index == slice index.
     */
    var stacks: MutableList<MutableList<Screen>> = mutableListOf()
        /**
         * Slices are created only by insertScreen; pushScreen never creates one.
         */
        private set
    // Transaction flag to prevent concurrent transactions
    private var transacting = false

    /**
     * Returns all the root screens in the stacks
     */
    fun getRootScreens(): List<Screen> {

        val roots = mutableListOf<Screen>()

        for (stack in stacks) {

            val root = stack.firstOrNull()

            root?.let {
                roots.add(it)
            }
        }


        return roots
    }

    // region Slice helpers

    fun getCurrentRoot(): Screen? {

        val stack = stacks.getOrNull(selectedIndex) ?: return null

        return if (stack.isNotEmpty()) {
            stack[0]
        } else {
            null
        }
    }

    /**
     * Gives null when there are no slices, and also when the selected slice is empty, through
     * lastOrNull.
     */
    fun getTopScreen(): Screen? {

        return if (stacks.size > 0) {
            stacks[selectedIndex].lastOrNull()
        } else {
            null
        }
    }
    // endregion

    // region Push / Pop / Insert
    /**
     * Adds a screen to the currently selected slice stack.
     *
     * If a previous top Fragment exists, its view is hidden (detached).
     *
     * This is essentially a push onto the stack.
     *
     * @param newScreen The Fragment to be added.
     * @param tag The tag to associate with the fragment.
     */
    fun pushScreen(newScreen: Screen, tag: String?) {
        // A push onto an empty slice does nothing, so the slice needs a root from insertScreen
        // first.
        if (!transacting) {
            transacting = true
            val stack = stacks[selectedIndex]

            if (stack.isNotEmpty()) {

                // get the top screen
                val currentTopScreen = getTopScreen()

                // if we have a top screen in the stack
                if (currentTopScreen != null) {
                    // notify
                    if (currentTopScreen is ScreenLifecycle) currentTopScreen.onCoveredByPush()
                    // and hide the top screen
                    fragmentManager?.beginTransaction()?.detach(currentTopScreen as Fragment)?.commit()
                }

                // The old top is read before this add; after it, getTopScreen would return
                // newScreen.
                stack.add(newScreen)

                // add the new screen
                fragmentManager?.beginTransaction()?.add(
                    containerId, newScreen as Fragment, tag
                )?.attach(newScreen)?.commit()

            }

            transacting = false
        }
    }

    /**
     * Inserts a new stack holding only the given screen at the given index.
     * The screen is added hidden (detached).
     *
     * @param index The stack index.
     * @param screen The screen to insert.
     */
    fun insertScreen(index: Int, screen: Screen?) {

        if (!transacting) {

            transacting = true

            if (screen != null) {

                // This shifts every slice at or after index up by one, the selected one too, so
                // selectedIndex moves with it.
                if (index <= selectedIndex && selectedIndex < stacks.size) selectedIndex++
                stacks.add(index, mutableListOf(screen))
                // el fragment entra oculto (nuevo slice)
                fragmentManager?.beginTransaction()?.add(containerId, screen as Fragment)?.detach(
                    screen
                )?.commit()
            }

            transacting = false
        }
    }
    // endregion

    // region Switch Tabs
    /**
     * Switches to a new slice (tab), hiding the old tab’s current screen
     * and showing (attaching) the new tab’s current screen.
     *
     * This method is transaction-safe and will only perform the operation
     * if no other transaction is in progress (`transacting` flag).
     *
     * @param index The index of the new slice/tab to switch to.
     */
    fun switchTab(index: Int) {

        if (!transacting) {

            transacting = true

            // The old top must be read before selectedIndex changes, because getTopScreen reads
            // the selected slice.
            val oldTop = getTopScreen()

            if (oldTop != null) {
                (oldTop as? ScreenLifecycle)?.onDeactivate()
                fragmentManager?.beginTransaction()?.detach(oldTop as Fragment)?.commit()
            }

            selectedIndex = index

            val newTop = getTopScreen()

            if (newTop != null) {
                (newTop as? ScreenLifecycle)?.onActivate()
                fragmentManager?.beginTransaction()?.attach(newTop as Fragment)?.commit()
            }

            transacting = false
        }
    }

    /**
     * Returns the top Fragment for a slice (or null if empty).
     *
     * @param index The stack/slice index.
     * @return The top Fragment or null.
     */
    fun getTopScreenAt(index: Int): Screen? {
        return stacks[index].lastOrNull()
    }

    /**
     * Returns the root (first) Fragment of a slice (or null if empty).
     *
     * @param index The stack/slice index.
     * @return The root Fragment or null.
     */
    fun getRootScreenAt(index: Int): Screen? {
        return stacks[index].firstOrNull()
    }
    // endregion


    /**
     * Handle back press consumed by a BackHandler
     */
    fun handleBackPress(bh: BackHandler) {

        if (bh.shouldHandleBack()) {
            bh.handleBack()
        } else {
            popBackStack()
        }

    }

    /**
     * Handles the back press for the current slice.
     *
     * Passes the top Fragment to handleBackPress when it is a BackHandler.
     */
    fun onBackPressed() {

        // popBackStack and handleBackPress do not check the flag themselves; this guard covers
        // them.
        if (!transacting) {

            transacting = true

            val top = getTopScreen()

            if (top is BackHandler) {
                handleBackPress(top)
            } else {
                popBackStack()
            }

            transacting = false
        }
    }

    /**
     * Attaches the container ID and FragmentManager to the controller.
     *
     * Must be called before using any deep navigation methods.
     *
     * @param newContainerID The ID of the container the fragments are added to.
     * @param fm The FragmentManager to use.
     */
    fun attach(fm: FragmentManager?, newContainerID: Int) {
        fragmentManager = fm
        containerId = newContainerID
    }

    /**
     * Clears all Fragments from a slice stack except the root (first).
     *
     * Useful for implementing "pop to root" actions.
     *
     * @param index The slice/stack index.
     */
    fun clearStack(index: Int) {

        if (!transacting) {

            transacting = true

            removeAllButRoot(index)

            transacting = false

        }
    }

    /**
     * Unlike clearStack, this does not check or set the transaction flag.
     */
    fun removeAllButRoot(index: Int) {

        // Screens are gathered first so the stack is not shrunk while it is walked by index.
        val screensToRemove: MutableList<Screen> = ArrayList<Screen>()
        val stack = stacks[index]

        if (stack.size > 1) {

            // do not touch the first item (root)
            for (i in 1..<stack.size) {
                screensToRemove.add(stack[i])
            }

        }


        for (screen in screensToRemove) {

            if (screen is ScreenLifecycle) {
                screen.onRemoved()
            }

            stack.remove(screen)

            fragmentManager?.beginTransaction()?.remove(screen as Fragment)?.commit()

        }

        screensToRemove.clear()

        // The root is notified, and attached again when its slice is the selected one.
        val rootScreen = getRootScreenAt(index)

        if (rootScreen is ScreenLifecycle) {
            rootScreen.onTopChanged(true)
        }

        if (index == selectedIndex && rootScreen != null) {
            fragmentManager?.beginTransaction()?.attach(rootScreen as Fragment)?.commit()
        }

    }

    /**
     * Pops the top Fragment from the specified slice (stack index),
     * unless it is the root fragment.
     *
     * @param index The index of the stack to pop.
     * @return `true` if a fragment was removed, `false` if only root remained.
     */
    fun popStack(index: Int): Boolean {

        val stack = stacks[index]

        // The root is never popped. With a stack of size 3, one call leaves 2, and the call after
        // that leaves 1 and returns false.
        if (stack.size > 1) {

            // we have information to remove
            val screenToRemove = getTopScreenAt(index)

            if (screenToRemove != null) {

                (screenToRemove as? ScreenLifecycle)?.onRemoved()

                stack.remove(screenToRemove)

                // remove the screen
                fragmentManager?.beginTransaction()?.remove(screenToRemove as Fragment)?.commit()

                return true

            } else {

                return false
            }


        } else {

            return false
        }
    }


    /**
     * Pops a Fragment from the current slice stack — unless it is the root.
     *
     * If there are multiple fragments, the top is removed and the next one
     * is shown (attached).
     *
     * If only root exists, no action is taken.
     */
    fun popBackStack() {

        // pop the screen
        val poppedScreenWasRemoved: Boolean = popStack(selectedIndex)

        // The revealed screen was detached when something was pushed over it, so it has to be
        // attached again.
        if (poppedScreenWasRemoved) {

            val newScreenToShow = getTopScreen()

            if (newScreenToShow != null) {

                (newScreenToShow as? ScreenLifecycle)?.onTopChanged(true)

                // show the screen
                fragmentManager?.beginTransaction()?.attach(newScreenToShow as Fragment)?.commit()
            }

        }

    }

    /**
     * Resets the entire deep navigation system:
     * - Removes ALL fragments of the FragmentManager
     * - Starts again with no stacks
     */
    fun resetDeepNavigation(newContainerId: Int) {

        if (!transacting) {

            transacting = true

            println("resetDeepNavigationController")

            // Remove every fragment known to the FragmentManager
            if (fragmentManager != null) {
                for (fragment in fragmentManager!!.fragments) {
                    println("resetDeepNavigationController: --------------------> Deleting fragment")
                    // commitNow applies each removal immediately, so none is still pending once
                    // the stacks are emptied below.
                    fragmentManager!!.beginTransaction().remove(fragment).commitNow()
                }
            }

            // Reset state
            selectedIndex = startIndex
            containerId = newContainerId
            // After this there are no slices, and insertScreen has to build them again.
            stacks = mutableListOf()

            transacting = false
        }
    }

    /**
     * Reset to root screen
     */
    fun resetToRoot() {
        // Unlike switchTab, this sends no onDeactivate or onActivate; the old top is detached.
        val oldTop = getTopScreen()
        selectedIndex = startIndex
        val root = getCurrentRoot()
        if (oldTop != null && oldTop !== root) fragmentManager?.beginTransaction()?.detach(oldTop as Fragment)?.commit()
        if (root != null) fragmentManager?.beginTransaction()?.attach(root as Fragment)?.commit()
    }
}
