/*
 * Guesses whether the soft keyboard is shown from how much of the root view's height lies below
 * the visible window frame.
 */
package app.elvaren

import android.graphics.Rect
import android.view.View

object KeyboardVisibility {

    fun isKeyboardOpen(root: View): Boolean {
        val rect = Rect()
        root.getWindowVisibleDisplayFrame(rect)

        val screenHeight = root.rootView.height
        // With a 2000 px screen and a visible bottom at 1400, 600 exceeds 300, so the keyboard
        // counts as open.
        val keyboardHeight = screenHeight - rect.bottom

        return keyboardHeight > screenHeight * 0.15 // 15% del alto = teclado visible
    }
}
