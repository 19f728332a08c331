/*
 * Extension functions on Fragment that read typed values from the arguments Bundle, measure the
 * usable window width, pass share and snackbar requests on to the host activity or root view, and
 * send hide and show notifications down the child fragment tree. The argument readers pick a
 * Bundle getter from the reified type's class, using the API-specific overload when
 * isTiramisuOrGreater holds, and cast the result back with as?, so a type mismatch falls back to
 * the default. manageChildrenLifecycle walks childFragmentManager recursively and calls
 * safetyChangeLifecycleState, which only reaches fragments that implement CustomNavGraphItem.
 */
package com.bravatec.android.lib.android.extensions

import android.graphics.Insets
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.View
import android.view.WindowInsets
import android.view.WindowMetrics
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.bravatec.android.lib.android.classes.SnackbarAction
import java.io.Serializable
import androidx.core.view.WindowInsetsCompat

/**
 * Returns the deepest primary navigation fragment below this fragment, or this fragment if there is none.
 */
fun Fragment.getAbsolutPrimaryNavigationFragment(): Fragment =
    childFragmentManager.primaryNavigationFragment?.getAbsolutPrimaryNavigationFragment() ?: this

/**
 * Defers the Bundle read until first access, so arguments must be set by then; lazy then caches
 * that first result for the life of the delegate.
 */
inline fun <reified T> Fragment.lazyArgument(key: String, defaultValue: T) =
    lazy { getArgument(key, defaultValue) }

inline fun <reified T> Fragment.lazyArgumentOrNull(key: String) =
    lazy { getArgumentOrNull<T>(key) }

/**
 * Reads the argument stored under [key] according to the type [T], falling back to [defaultValue].
 */
inline fun <reified T> Fragment.getArgument(key: String, defaultValue: T): T = arguments?.let {
    // The primitive branches pass fixed zero-like fallbacks, not defaultValue, so
    // getArgument("count", 5) on a Bundle without "count" returns 0. defaultValue applies only
    // when arguments is null or the branch yields null or a value of another type.
    when (T::class) {
        Boolean::class -> it.getBoolean(key, false)
        Byte::class -> it.getByte(key, 0.toByte())
        Char::class -> it.getChar(key, 0.toChar())
        Double::class -> it.getDouble(key, 0.0)
        Float::class -> it.getFloat(key, 0.0f)
        Int::class -> it.getInt(key, 0)
        Long::class -> it.getLong(key, 0)
        Short::class -> it.getShort(key, 0)

        // A missing key gives null here, the as? cast keeps it null, and the elvis operator
        // returns defaultValue.
        String::class -> it.getString(key)
        Bundle::class -> it.getBundle(key)

        BooleanArray::class -> it.getBooleanArray(key)
        ByteArray::class -> it.getByteArray(key)
        CharArray::class -> it.getCharArray(key)
        DoubleArray::class -> it.getDoubleArray(key)
        FloatArray::class -> it.getFloatArray(key)
        IntArray::class -> it.getIntArray(key)
        LongArray::class -> it.getLongArray(key)
        ShortArray::class -> it.getShortArray(key)

        // Collections and object arrays are read as Serializable, so the stored runtime type must
        // match T for the as? cast to succeed; otherwise defaultValue is returned.
        List::class, ArrayList::class, Array<Any>::class -> {
            if (isTiramisuOrGreater) {
                it.getSerializable(key, Serializable::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(key)
            }
        }

        Size::class -> it.getSize(key)
        SizeF::class -> it.getSizeF(key)
        else -> {
            // Any Parcelable subtype is read through the base Parcelable class and then narrowed
            // by the as? cast below.
            if (Parcelable::class.java.isAssignableFrom(T::class.java)) {
                if (isTiramisuOrGreater) {
                    it.getParcelable(key, Parcelable::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelable(key)
                }
            } else {
                // Unsupported types are logged and yield null, which makes the call return
                // defaultValue.
                Log.e("lazyArgument", "Argument of type ${T::class.simpleName} not accepted.")
                null
        }
        }
    } as? T

} ?: defaultValue

/**
 * It use [Bundle.getParcelable] depending on the API of the device.
 */
inline fun <reified T: Parcelable> Fragment.getParcelableCompat(key: String, defaultValue: T? = null): T? {
    // Returns defaultValue when arguments is null or the key holds nothing.
    return (if (isTiramisuOrGreater) {
        arguments?.getParcelable(key, T::class.java)
    } else {
        arguments?.getParcelable(key)
    }) ?: defaultValue
}

/**
 * It use [Bundle.getSerializable] depending on the API of the device.
 */
inline fun <reified T: Serializable> Fragment.getSerializableCompat(key: String, defaultValue: T? = null): T? {
    return (if (isTiramisuOrGreater) {
        arguments?.getSerializable(key, T::class.java)
    } else {
        // On older APIs the value is cast with as T?, which is checked for a reified T, so a
        // stored value of another type throws instead of falling back.
        arguments?.getSerializable(key) as T?
    }) ?: defaultValue
}

/**
 * Reads the argument stored under [key] according to the type [T], falling back to [defaultValue] (null by default).
 */
inline fun <reified T> Fragment.getArgumentOrNull(key: String, defaultValue: T? = null): T? =
    arguments?.let {
        when (T::class) {
            // Unlike getArgument, primitives use the caller's defaultValue as the Bundle fallback.
            // If that default is null or of another type, a zero-like value is used, so
            // getArgumentOrNull<Int>("n") on a Bundle without "n" returns 0, not null.
            Boolean::class -> it.getBoolean(key, defaultValue as? Boolean ?: false)
            Byte::class -> it.getByte(key, defaultValue as? Byte ?: 0.toByte())
            Char::class -> it.getChar(key, defaultValue as? Char ?: 0.toChar())
            Double::class -> it.getDouble(key, defaultValue as? Double ?: 0.0)
            Float::class -> it.getFloat(key, defaultValue as? Float ?: 0.0f)
            Int::class -> it.getInt(key, defaultValue as? Int ?: 0)
            Long::class -> it.getLong(key, defaultValue as? Long ?: 0)
            Short::class -> it.getShort(key, defaultValue as? Short ?: 0)

            // Object types give null for a missing key, so the result is defaultValue, which is
            // null unless one is passed.
            String::class -> it.getString(key)
            Bundle::class -> it.getBundle(key)

            BooleanArray::class -> it.getBooleanArray(key)
            ByteArray::class -> it.getByteArray(key)
            CharArray::class -> it.getCharArray(key)
            DoubleArray::class -> it.getDoubleArray(key)
            FloatArray::class -> it.getFloatArray(key)
            IntArray::class -> it.getIntArray(key)
            LongArray::class -> it.getLongArray(key)
            ShortArray::class -> it.getShortArray(key)

            List::class, ArrayList::class, Array<Any>::class -> {
                if (isTiramisuOrGreater) {
                    it.getSerializable(key, Serializable::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getSerializable(key)
                }
            }

            Size::class -> it.getSize(key)
            SizeF::class -> it.getSizeF(key)
            else -> {
                if (Parcelable::class.java.isAssignableFrom(T::class.java)) {
                    if (isTiramisuOrGreater) {
                        it.getParcelable(key, Parcelable::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getParcelable(key)
                    }
                } else {
                    Log.e("lazyArgument", "Argument of type ${T::class.simpleName} not accepted.")
                    null
            }
            }
        } as? T

    } ?: defaultValue

/**
 * Gets the width of the window reducing the insets of the system bars (status and navigation bars).
 *
 * @return The reduced width of the window.
 */
fun Fragment.getWindowWidth(): Int {
    val fullWindowWidth: Int
    val insetLeft: Int
    val insetRight: Int

    // On newer APIs the metrics bounds cover the whole window, system bars included, so the left
    // and right system bar insets are subtracted from them.
    if (isRedVelvetOrGreater) {
        val windowMetrics: WindowMetrics = requireActivity().windowManager.currentWindowMetrics
        val insets: Insets = windowMetrics.windowInsets.getInsets(WindowInsets.Type.systemBars())
        insetLeft = insets.left
        insetRight = insets.right

        fullWindowWidth = windowMetrics.bounds.width()
    } else {
        val decorView: View = requireActivity().window.decorView
        // rootWindowInsets is null while the decor view is not attached; the full display width is
        // then returned without subtracting any insets.
        val rootWindowInsets: WindowInsets = decorView.rootWindowInsets
            ?: return resources.displayMetrics.widthPixels

        // Converts the platform insets so the same systemBars type query works on older API
        // levels.
        val insets: androidx.core.graphics.Insets = WindowInsetsCompat.toWindowInsetsCompat(rootWindowInsets, decorView).getInsets(WindowInsetsCompat.Type.systemBars())
        insetLeft = insets.left
        insetRight = insets.right
        fullWindowWidth = resources.displayMetrics.widthPixels
    }

    // For example, a width of 2400 with a left inset of 0 and a right navigation bar inset of 126
    // gives 2274.
    return fullWindowWidth - insetLeft - insetRight
}

/**
 * Does nothing when the fragment has no activity.
 */
fun Fragment.shareText(dialogTitle: String, textToShare: String) {
    activity?.shareText(dialogTitle, textToShare)
}

fun Fragment.shareImage(dialogTitle: String, uriToShare: Uri) {
    activity?.shareImage(dialogTitle, uriToShare)
}

/**
 * Function to share content.
 *
 * @param dialogTitle the title of the share [Intent].
 * @param type the MIME type of the intent.
 * @param subject a string of data related to any [Context].
 * @param text a text you want to share.
 * @param uri a uri to any resource (image, file, etc).
 */
fun Fragment.shareContent(dialogTitle: String, type: String, subject: String? = null, text: String? = null, uri: Uri? = null) {
    // Same as the share helpers above: the call is skipped when activity is null.
    activity?.shareContent(dialogTitle, type, subject, text, uri)
}

/**
 * Resolves the string resource and shows the snackbar without an icon or background color; nothing
 * is shown when customSnackbar returns null.
 */
fun Fragment.showSnackbar(
    @StringRes messageRes: Int,
    @ColorRes textColor: Int? = null,
    action: SnackbarAction? = null,
    callback: Snackbar.Callback? = null,
    duration: Int = Snackbar.LENGTH_SHORT
) = customSnackbar(getString(messageRes), textColor = textColor, action = action, onDismissed = callback, duration = duration)?.show()

fun Fragment.customSnackbar(
    title: String,
    @DrawableRes icon: Int? = null,
    @ColorRes textColor: Int? = null,
    action: SnackbarAction? = null,
    @ColorRes backgroundColor: Int? = null,
    onDismissed: Snackbar.Callback? = null,
    duration: Int = Snackbar.LENGTH_SHORT
): Snackbar? {
    // view is null before onCreateView and after onDestroyView, so no snackbar is built then.
    return view?.customSnackbar(title, icon, textColor, action, backgroundColor, onDismissed, duration)
}

/**
 * Manages first navigation level fragment lifecycle.
 * It goes through all levels of fragment children.
 */
fun Fragment.manageChildrenLifecycle(isHidden: Boolean) {

    // Any Throwable is printed and swallowed, which also stops the walk over the remaining
    // siblings and their descendants.
    try {
        childFragmentManager.fragments.forEach { childFragment ->

            if (isHidden) {
                // Hiding notifies every child fragment, while showing notifies only each child's
                // own primary navigation fragment, not the child itself.
                childFragment.safetyChangeLifecycleState(CustomNavGraphState.HIDDEN)
            } else {
                childFragment.childFragmentManager.primaryNavigationFragment?.safetyChangeLifecycleState(CustomNavGraphState.SHOWN)
            }

            // Recurses into every child whatever the state, so the whole tree below this fragment
            // is visited.
            childFragment.manageChildrenLifecycle(isHidden)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

}

/**
 * Notifies this fragment, if it is a [CustomNavGraphItem], that it was hidden or shown, unless it is being removed.
 */
fun Fragment.safetyChangeLifecycleState(state: CustomNavGraphState) {

    // Fragments being removed get neither callback.
    if (isRemoving) return

    when (state) {
        CustomNavGraphState.HIDDEN -> {
            (this as? CustomNavGraphItem)?.onHide()
        }

        // onShow is skipped for a fragment that is still hidden or not added, so only a visible,
        // attached fragment reacts.
        CustomNavGraphState.SHOWN -> {
            (this as? CustomNavGraphItem)?.takeIf { !isHidden && isAdded }?.onShow()
        }
    }
}
