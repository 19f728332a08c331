package com.bravatec.android.lib.android.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

val isTiramisuOrGreater: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

val isRedVelvetOrGreater: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/**
 * False for an activity that is finishing or destroyed; any other context is valid.
 */
fun Context.isValid(): Boolean = (this as? Activity)?.run { !isFinishing && !isDestroyed } ?: true

fun Context.areNotificationsEnabled(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()

/**
 * The device's ANDROID_ID, the same value TkwwWebView sends by default.
 */
@SuppressLint("HardwareIds")
fun Context.getCustomerUserId(): String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

/**
 * Id of the mipmap with this name, or 0 when there is none.
 */
fun Context.getResourceIdFromMipmap(name: String?): Int = getResourceId(name, "mipmap")

fun Context.getResourceIdFromDrawable(name: String?): Int = getResourceId(name, "drawable")

@SuppressLint("DiscouragedApi")
private fun Context.getResourceId(name: String?, type: String): Int =
    name?.takeIf { it.isNotEmpty() }?.let { resources.getIdentifier(it, type, packageName) } ?: 0

fun String.isRemoteSvg(): Boolean =
    startsWith("http", ignoreCase = true) && substringBefore('?').endsWith(".svg", ignoreCase = true)
