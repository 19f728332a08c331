package tabs

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import java.util.regex.Pattern
import kotlin.reflect.KClass
import androidx.fragment.app.Fragment

/**
 * A position of the bottom bar: its id, title and icon.
 */
sealed class MainTab(val id: Int, @StringRes val title: Int, @DrawableRes val icon: Int)

/**
 * A tab whose screen is the web page at url, relative to the web base URL.
 */
class WebTab(
    id: Int,
    @StringRes title: Int,
    @DrawableRes icon: Int,
    val url: String,
    val position: Int,
    val tag: String,
    val pattern: Pattern
) : MainTab(id, title, icon)

/**
 * A tab whose screen is an instance of the given fragment class.
 */
class NativeTab<T : KClass<out Fragment>>(
    id: Int,
    @StringRes title: Int,
    @DrawableRes icon: Int,
    val screen: T,
    val position: Int,
    val tag: String,
    val pattern: Pattern
) : MainTab(id, title, icon)

/**
 * A tab that is only a bottom bar item, with no screen of its own.
 */
class SimpleTab(id: Int, @StringRes title: Int, @IdRes val itemId: Int) : MainTab(id, title, 0)
