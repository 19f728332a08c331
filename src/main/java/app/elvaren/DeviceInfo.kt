/*
 * Exposes the OS release string read from Build.VERSION.RELEASE.
 */
package app.elvaren

import android.os.Build

object DeviceInfo {
    val osRelease = Build.VERSION.RELEASE
}
