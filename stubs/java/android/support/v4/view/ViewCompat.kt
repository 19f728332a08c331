// Stand-in for the support library's ViewCompat (support-v4 is not served), with the two calls
// android-iconify's IconTextView makes, handed on to androidx.core.
package android.support.v4.view

import android.view.View

object ViewCompat {
    @JvmStatic
    fun isAttachedToWindow(view: View): Boolean = androidx.core.view.ViewCompat.isAttachedToWindow(view)

    @JvmStatic
    fun postOnAnimation(view: View, action: Runnable) = androidx.core.view.ViewCompat.postOnAnimation(view, action)
}
