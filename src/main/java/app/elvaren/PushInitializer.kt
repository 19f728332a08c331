/*
 * Creates a secondary FirebaseApp, built from values returned by KaluesProvider, under the name
 * held in environment. initialize must run before DefaultPushRegistrar.handleToken, because
 * handleToken fetches the app by that name.
 */
package app.elvaren

import android.content.Context

import net.wellavik.empresas.cpp.KaluesProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import timber.log.Timber

object PushInitializer {

    /**
     * DefaultPushRegistrar passes this same value to FirebaseApp.getInstance, so the two must stay identical.
     */
    val environment: String = "[PRODUCTION]"

    fun initialize(context: Context) {
        Timber.tag("DEVICE_TOKEN").d("Initializing new Firebase custom app for Push Notifications...")
        createFirebaseApp(context)
    }

    private fun createFirebaseApp(context: Context) {
        val credentials = KaluesProvider.b()
        val appId = KaluesProvider.a()
        val options = FirebaseOptions.Builder()
            .setApiKey(credentials)
            .setApplicationId(appId)
            .build()
        // Firebase throws when an app name is already in use, so a second call to initialize in
        // the same process fails here.
        FirebaseApp.initializeApp(context, options, environment)
    }
}
