package logging

import timber.log.Timber

/**
 * The app's debug log, over Timber.
 */
object AppLogger {
    fun tag(tag: String): Tagged = Tagged(tag)

    fun debug(message: String) = Timber.d(message)

    class Tagged(private val tag: String) {
        fun debug(message: String) = Timber.tag(tag).d(message)
    }
}
