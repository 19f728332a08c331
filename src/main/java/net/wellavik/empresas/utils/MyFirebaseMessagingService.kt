/*
 * Receives Firebase Cloud Messaging data pushes and turns each one into a heartbeat call, a system
 * notification or an in-app event. onMessageReceived wraps the payload so that missing keys read
 * as empty strings. handlePushData then extracts the fields, resolves short URLs and branches:
 * silent pushes send a heartbeat, pushes with an avatar load it through Glide first, and the rest
 * show at once. showNotification decides on foreground suppression using isInForeground, which a
 * ProcessLifecycleOwner observer keeps up to date between onCreate and onDestroy.
 */
package net.wellavik.empresas.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import api.ServiceHolder

import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.bravatec.android.lib.android.extensions.areNotificationsEnabled
import com.bravatec.android.lib.android.extensions.isValid

import java.util.Random

import events.Event

import net.wellavik.data_legacy.legacycode.api.AppV1Service
import net.wellavik.empresas.MainApplication
import net.wellavik.empresas.screens.main.MainActivity

import pushevents.PushRepository

import state.AppState

import tracking.Trackings

import ui.NotificationIcons
import ui.Placeholders
import theme.ThemeColors

import app.elvaren.LauncherConstants
import app.elvaren.PushRegistrar
import elvaren.ShortUrlResolver
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.RemoteMessage
import org.koin.core.qualifier.named
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService(), LifecycleObserver {
    /**
     * Koin lookups wait until first access and run under a lock, because the getters can be
     * reached both from the messaging worker thread and from main-thread Glide callbacks. Each
     * getter below casts the resolved Any to its type.
     */
    private val repository: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, RepositoryProvider(this, null, null))

    /**
     * Written by the lifecycle callbacks on the main thread and read in showNotification, which
     * can run on the messaging worker thread, hence volatile. It stays false until an ON_START
     * arrives.
     */
    @Volatile
    private var isInForeground: Boolean = false

    private val appV1Service: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, AppV1ServiceProvider(this, named("appV1"), null))

    private val tokenHandler: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, TokenHandlerProvider(this, null, null))

    private val foregroundState: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ForegroundStateProvider(this, null, null))

    /**
     * Builds a high-priority, auto-cancelling notification whose tap opens MainActivity with the
     * URL. The channel id is set here, but showNotification creates the channel itself before
     * notify on Android O and later.
     */
    private fun buildNotification(title: String?, message: String?, url: String?, bitmap: Bitmap?, @Suppress("UNUSED_PARAMETER") badge: String?): Notification {
        val contentIntent = createPendingIntent(url)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(applicationContext).setSmallIcon(NotificationIcons.small)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setColor(ContextCompat.getColor(applicationContext, ThemeColors.primary))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(contentIntent)
                .setChannelId(getUsersChannelId())
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }
        return builder.build()
    }

    private fun getUsersChannelId(): String = "Users Channel ID mX"

    private fun getUsersChannelName(): String = "Users Channel mX"

    private fun createPendingIntent(url: String?): PendingIntent {
        val intent = Intent(this@MyFirebaseMessagingService, MainActivity::class.java)
        // SINGLE_TOP lets a MainActivity already on top receive the URL through onNewIntent
        // instead of stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra(MainActivity.EXTRA_URL, url)

        // The system ignores extras when it matches PendingIntents, so the random request code
        // keeps this one apart from earlier ones unless the draw repeats. ONE_SHOT lets each one
        // fire only once.
        return PendingIntent.getActivity(this@MyFirebaseMessagingService, generateNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun getRepository(): PushRepository = repository.value as PushRepository

    @Suppress("UNCHECKED_CAST")
    private fun getAppV1Service(): ServiceHolder<AppV1Service> = appV1Service.value as ServiceHolder<AppV1Service>

    private fun getTokenHandler(): PushRegistrar = tokenHandler.value as PushRegistrar

    private fun getForegroundState(): AppState = foregroundState.value as AppState

    private fun containsStorefrontId(metadata: String?): Boolean = metadata?.contains("storefrontId") == true

    /**
     * nextInt(8999) yields 0 to 8998, so ids fall between 1000 and 9998. Request codes and notify
     * ids are drawn from this separately.
     */
    private fun generateNotificationId(): Int = Random().nextInt(8999) + 1000

    override fun onCreate() {
        super.onCreate()
        // On registration, ProcessLifecycleOwner replays ON_START if the app has already started,
        // so isInForeground is right from the first message. onDestroy removes the observer so the
        // process lifecycle does not keep the service reachable.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForegroundStart() {
        isInForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onForegroundStop() {
        isInForeground = false
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Any payload carrying the af-uinstall-tracking key is dropped before logging or parsing,
        // whatever its value.
        if (remoteMessage.data.containsKey("af-uinstall-tracking")) return
        Timber
            .tag("DEVICE_TOKEN")
            .d(LOG_ON_MESSAGE_RECEIVED)
        // withDefault makes getValue return an empty string for absent keys instead of throwing,
        // and every field read in handlePushData depends on this.
        val conversion = remoteMessage.data.withDefault(EmptyStringMapper)
        handlePushData(conversion)
    }

    /**
     *  onNewToken: método en el cual obtenemos el DEVICE TOKEN.
     */
    override fun onNewToken(token: String) {
        // Empty tokens are ignored. Any other token goes first to AppsFlyer as the uninstall token
        // and then to the PushRegistrar, which Koin resolves on first use.
        if (!TextUtils.isEmpty(token)) {
            Timber
                .tag("DEVICE_TOKEN")
                .d(LOG_CALLING_HANDLE_TOKEN_FROM_ON_NEW_TOKEN)
            AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
            getTokenHandler().handleToken(token)
        }
    }

    private fun handlePushData(map: Map<String, String>?) {
        val title: String? = map?.getValue("title")
        val message: String? = map?.getValue("message")
        // U2 wins when it is non-empty; otherwise U is used, even if U is empty. For example, U2
        // empty and U set gives U's value.
        val url: String? = map?.getValue("U2")?.takeIf { it.isNotEmpty() } ?: map?.getValue("U")
        val avatar: String? = map?.getValue("A")
        val idSolicitude: String? = map?.getValue("I")
        val badge: String? = map?.getValue("Badge")
        // A missing or empty SP gives null, so the push is not silent. toBoolean is true only for
        // the text true in any letter case, so any other text gives false.
        val silent: Boolean? = map?.getValue("SP")?.takeIf { it.isNotEmpty() }?.toBoolean()
        val metadata: String? = map?.getValue("metadata")
        val isTkNotification = containsStorefrontId(metadata)
        // Only non-empty URLs containing /shu/ go through ShortUrlResolver.resolve. A null result,
        // or any other URL, leaves url as it is, so urlFormatted is an empty string rather than
        // null when neither URL key is present.
        val urlFormatted = url?.takeIf { it.isNotEmpty() }?.takeIf { it.contains("/shu/") }?.let { ShortUrlResolver.resolve(it) } ?: url
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_TITLE${title}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_MESSAGE${message}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_URL${urlFormatted}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_AVATAR${avatar}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_ID_SOLICITUDE${idSolicitude}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_BADGE${badge}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_SILENT${silent}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_METADATA${metadata}")
        Timber
            .tag(LauncherConstants.launcherAppName)
            .d("$LOG_IS_TK_NOTIFICATION${isTkNotification}")
        if (map?.getValue("af-uinstall-tracking") == "true") return
        // A silent push shows nothing. It sends a heartbeat only when a token is saved under
        // sharedPreferencesToken; without a token the push is dropped.
        if (silent == true) {
            val silentToken = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("sharedPreferencesToken", null)

            if (silentToken != null) {
                getAppV1Service().getService().heartbeat(silentToken, MainApplication.APP_VERSION, HeartbeatCallback())
            }
        } else if (avatar?.isNotEmpty() == true) {
            // Glide's outcome decides the bitmap: success shows the notification with the loaded
            // bitmap, and failure shows it without one, so a bad avatar still notifies.
            val target: CustomTarget<Bitmap> = object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    /* This method is intentionally left blank */
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    showNotification(title, message, urlFormatted, null, idSolicitude, badge, isTkNotification)
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    showNotification(title, message, urlFormatted, resource, idSolicitude, badge, isTkNotification)
                }
            }
            // Glide's into must run on the main thread, but this method runs on the messaging
            // worker thread, so the load is posted to the main looper. If the context is not
            // valid, nothing loads and no notification appears.
            val handler = Handler(applicationContext.mainLooper)
            handler.post {
                if (this@MyFirebaseMessagingService.applicationContext.isValid()) {
                    Glide.with(this@MyFirebaseMessagingService.applicationContext)
                        .asBitmap()
                        .load(avatar)
                        .placeholder(Placeholders.avatar).into(target)
                }
            }
        } else {
            showNotification(title, message, urlFormatted, null, idSolicitude, badge, isTkNotification)
        }
    }

    private fun showNotification(title: String?, message: String?, url: String?, bitmap: Bitmap?, idSolicitude: String?, badge: String?, isTkNotification: Boolean) {
        // The system notification is skipped only when all four conditions hold: the app is in the
        // foreground, it is not multibrand, the metadata lacks storefrontId and a brand is
        // selected. If any one of them fails, the code falls through and shows the notification.
        if (isInForeground && !getForegroundState().isMultibrand() && !isTkNotification && !getForegroundState().isBrandUnselected()) {
            Timber
                .tag(LauncherConstants.launcherAppName)
                .d(LOG_APP_IS_FOREGROUND)
        } else {
            Timber
                .tag(LauncherConstants.launcherAppName)
                .d(LOG_APP_IS_BACKGROUND)
            if (areNotificationsEnabled()) {
                // Get an instance of the NotificationManager service
                val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val mBuilder = buildNotification(title, message, url, bitmap, badge)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(getUsersChannelId(), getUsersChannelName(), NotificationManager.IMPORTANCE_HIGH)
                    mNotifyMgr.createNotificationChannel(channel)
                }
                // A fresh random id for each notify adds a new notification rather than replacing
                // an earlier one, unless the id repeats.
                mNotifyMgr.notify(generateNotificationId(), mBuilder)
            }
            // The in-app event is posted only from this branch, and only for ids in
            // Trackings.HOT_LEAD. Pushes suppressed by the foreground branch never post it.
            if (Trackings.HOT_LEAD.contains(idSolicitude)) {
                getRepository().getNotificationEvent().postValue(Event(Triple(message, url, idSolicitude)))
            }
        }
    }

    private companion object {
        private const val LOG_CALLING_HANDLE_TOKEN_FROM_ON_NEW_TOKEN = "Calling handleToken from onNewToken"
        private const val LOG_ON_MESSAGE_RECEIVED = "onMessageReceived"
        private const val LOG_APP_IS_BACKGROUND = "App is in background (Or is TK - or is multibrand with no brand selected --> Show Push Notification & Inject Javascript"
        private const val LOG_APP_IS_FOREGROUND = "App is in foreground --> Doesn't Push Notification"
        private const val LOG_TITLE = "Title: "
        private const val LOG_MESSAGE = "Message: "
        private const val LOG_URL = "Url: "
        private const val LOG_AVATAR = "Avatar: "
        private const val LOG_ID_SOLICITUDE = "Id solicitude: "
        private const val LOG_BADGE = "Badge: "
        private const val LOG_SILENT = "Silent: "
        private const val LOG_METADATA = "Metadata: "
        private const val LOG_IS_TK_NOTIFICATION = "isTKNotification: "
    }
}
