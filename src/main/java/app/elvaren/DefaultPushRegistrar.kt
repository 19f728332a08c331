/*
 * Receives push tokens and accepts only those that match the instance ID of the FirebaseApp named
 * by PushInitializer.environment. Each accepted token is routed by the notificationsV2Enabled
 * flag. Under v1 the token goes to DeviceTokenHandler and is then registered through the
 * AppV1Service client. Under v2 it only goes to DeviceTokenHandler, and registration happens when
 * a caller invokes registerDevice, which posts to the AppV2Service client and reports the outcome
 * through an optional callback. Firebase and network results arrive in listeners and callbacks,
 * not as return values.
 */
package app.elvaren

import analytics.AnalyticsUtils

import android.content.Context

import com.appsflyer.AppsFlyerLib
import com.google.firebase.iid.FirebaseInstanceId
import com.bravatec.android.lib.android.extensions.getCustomerUserId

import http.HttpClient

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import net.wellavik.data_legacy.legacycode.api.AppV1Service
import net.wellavik.data_legacy.legacycode.api.AppV2Service
import net.wellavik.empresas.MainApplication
import net.wellavik.empresas.commons.legacycode.api.models.Device
import net.wellavik.empresas.commons.legacycode.api.models.Result

import push.DeviceTokenHandler

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.InstanceIdResult
import timber.log.Timber

/**
 * All settings are fixed at construction, including the version flag and the identifiers sent by
 * registerDevice. webViewInfo is read only by failure analytics, which send "-" when it is null.
 */
class DefaultPushRegistrar(
    private val appContext: Context,
    private val appV1HttpClient: HttpClient<AppV1Service>,
    private val appV2HttpClient: HttpClient<AppV2Service>,
    private val notificationsV2Enabled: Boolean,
    private val appVersion: String,
    private val customUserId: String,
    private val analyticsUtils: AnalyticsUtils,
    private val webViewInfo: String?
) : PushRegistrar {

    override fun isPlayServicesAvailable(): Boolean {
        // Only SUCCESS counts as available; any other code means unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS
    }

    /**
     * Returns at once, and the check runs in the completion listener. A token is handled only when
     * it equals the token reported by the named FirebaseApp. Any other token is logged and
     * ignored, and a failed lookup only logs a warning.
     */
    override fun handleToken(token: String) {
        Timber.tag("DEVICE_TOKEN").d("handleToken: %s", token)
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance(PushInitializer.environment))
            .instanceId.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A null result never equals token, so that token is dropped.
                    val result: InstanceIdResult? = task.result
                    if (token == result?.token) {
                        Timber.tag("DEVICE_TOKEN").d("Received token is from the Firebase Production project: %s", token)
                        handleValidToken(token)
                    } else {
                        Timber.tag("DEVICE_TOKEN").d("Received token isn't from the Firebase Production project. Don't do anything with it")
                    }
                } else {
                    Timber.tag("DEVICE_TOKEN").w(task.exception, "getInstanceId failed")
                }
            }
    }

    /**
     * Called only from handleToken after a match. Under v1 it stores the token and also registers
     * it with the v1 endpoint here. Under v2 it only stores the token and leaves registration to
     * registerDevice.
     */
    private fun handleValidToken(token: String) {
        if (notificationsV2Enabled) {
            Timber.tag("DEVICE_TOKEN").d("handleValidToken for Notifications v2: %s", token)
            DeviceTokenHandler.handleV2Token(token)
        } else {
            Timber.tag("DEVICE_TOKEN").d("handleValidToken for Notifications v1: %s", token)
            DeviceTokenHandler.handleV1Token(token)
            registerDeviceV1(token)
        }

        // Runs for both versions, after the branch above.
        AppsFlyerLib.getInstance().updateServerUninstallToken(appContext, token)
    }

    /**
     * Sends the current token and the optional previous one, together with appVersion,
     * customUserId and the time zone offset. The callback, if given, gets true on success and
     * false on failure.
     */
    override fun registerDevice(token: String, oldToken: String?, callback: ((Boolean) -> Unit)?) {
        Timber.tag(LauncherConstants.launcherAppName).d("App has Notifications v2. Call register endpoint")
        appV2HttpClient.api().register(
            appVersion,
            customUserId,
            token,
            oldToken,
            formatTimeZoneOffset(),
            object : Callback<Result<Device>> {
                override fun success(result: Result<Device>?, response: Response?) {
                    Timber.tag(LauncherConstants.launcherAppName).d("register success")
                    analyticsUtils.trackEvent("register_ok")
                    callback?.invoke(true)
                }

                override fun failure(error: RetrofitError?) {
                    Timber.tag(LauncherConstants.launcherAppName).d("register failure")
                    // Failure analytics send only the lengths of the user id and the tokens, never
                    // their values. The response body is cut to 150 characters, and missing fields
                    // become "-", except url, which falls back to an empty string.
                    analyticsUtils.trackEvent(
                        "register_ko",
                        hashMapOf(
                            "reason" to (error?.response?.reason ?: "-"),
                            "message" to (error?.localizedMessage ?: "-"),
                            "timeZone" to formatTimeZoneOffset(),
                            "appVersion" to appVersion,
                            "customUserIdLength" to customUserId.length,
                            "deviceTokenLength" to token.length,
                            "oldDeviceTokenLength" to (oldToken?.length ?: "-"),
                            "webViewPackageAndVersion" to (webViewInfo ?: "-"),
                            "bodyResponse" to (error?.bodyToString()?.take(150) ?: "-"),
                            "url" to (error?.url ?: "")
                        )
                    )
                    callback?.invoke(false)
                }
            }
        )
    }

    /**
     * The Calendar's GMT zone does not change the output. calendar.time is a plain instant, and
     * the SimpleDateFormat formats it in the device's default zone. So a device two hours ahead of
     * GMT reports a plus-two-hour offset.
     */
    private fun formatTimeZoneOffset(): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
        val currentLocalTime = calendar.time
        val date = SimpleDateFormat("ZZZZZ")
        return date.format(currentLocalTime)
    }

    /**
     * Uses MainApplication.APP_VERSION and the user id read from the context, not the
     * constructor's appVersion and customUserId that registerDevice sends.
     */
    private fun registerDeviceV1(token: String) {
        Timber.tag(LauncherConstants.launcherAppName).d("App has Notifications v1. Call app_empresas' register endpoint")
        appV1HttpClient.api().register(
            token,
            MainApplication.APP_VERSION,
            appContext.getCustomerUserId(),
            registerV1Callback
        )
    }

    /**
     * One shared callback serves every v1 registration. It only logs, so v1 failures are neither
     * retried nor reported to callers.
     */
    private object registerV1Callback : Callback<Result<Device>> {
        override fun success(result: Result<Device>?, response: Response?) {
            Timber.tag("DEVICE_TOKEN").d("registerDevice success")
        }

        override fun failure(error: RetrofitError?) {
            Timber.tag("DEVICE_TOKEN").e(error, "registerDevice failure")
        }
    }
}
