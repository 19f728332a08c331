package app.elvaren

import android.content.Context

import config.AppConfigManager

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Tracks when the app goes to background.
 */
object AppLifecycleTracker {

    private var inBackground = false
    private var backgroundTimer: Timer? = null
    private var backgroundTask: TimerTask? = null

    public fun setInBackground(inBackground: Boolean) {
        this.inBackground = inBackground
    }

    /**
     * Updates the app configuration if the app was in background and
     * stops the timer.
     */
    fun onAppResumed(context: Context) {
        // True only if the timer task ran, meaning at least cacheDuration passed since startTimer.
        if (inBackground) {
            Timber.tag(LauncherConstants.launcherAppName).d("Vendors app was in background")
            AppConfigManager.updateConfiguration(context)
        } else {
            Timber.tag(LauncherConstants.launcherAppName).d("Vendors app NOT was in background")
        }
        // Also clears inBackground, so the configuration is updated once for each background
        // stretch.
        stopTimer()
    }

    /**
     * Starts a {@link Timer} whose {@link TimerTask} marks the app as having
     * been in background once cacheDuration has elapsed.
     */
    fun startTimer() {
        // stopTimer cancels only the timer and task stored last.
        backgroundTimer = Timer()
        val task = BackgroundTimerTask()
        backgroundTask = task
        // With cacheDuration of 5, the delay is 300000 ms.
        backgroundTimer?.schedule(task, TimeUnit.MINUTES.toMillis(LauncherConstants.FileTypes.cacheDuration))
    }

    fun stopTimer() {
        // Cancelling a task that already ran has no effect; inBackground is still cleared below.
        backgroundTask?.cancel()
        backgroundTimer?.cancel()
        inBackground = false
    }

    class BackgroundTimerTask : TimerTask() {
        override fun run() {
            setInBackground(true)
        }
    }
}
