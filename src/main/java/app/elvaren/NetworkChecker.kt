/*
 * Reports whether a usable connection exists, either any active network or only WiFi when the flag
 * is set.
 */
package app.elvaren

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkChecker {
    fun isNetworkAvailable(context: Context, conditionForWifiUpload: Boolean): Boolean {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.apply {
            // With the flag set, only the WiFi network is checked, even when another network is
            // active.
            val activeNetwork: NetworkInfo? = if (conditionForWifiUpload) {
                getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            } else {
                activeNetworkInfo
            }
            // A network must be both available and connected; a missing ConnectivityManager or
            // network gives false.
            return activeNetwork?.isAvailable == true && activeNetwork.isConnected
        } ?: return false
    }
}
