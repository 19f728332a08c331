package app.elvaren

import android.content.Context

import net.wellavik.empresas.cpp.KaluesProvider

object PushInitializer {

    /**
     * DefaultPushRegistrar passes this same value to w6.e_2.m, so the two must stay identical.
     */
    val environment: String = "[PRODUCTION]"

    fun initialize(context: Context) {
        ug.a_2.d("DEVICE_TOKEN").a("Initializing new Firebase custom app for Push Notifications...")
        createFirebaseApp(context)
    }

    private fun createFirebaseApp(context: Context) {
        val credentials = KaluesProvider.b()
        val appId = KaluesProvider.a()
        val options = w6.l_2.b_2()
            .c(credentials)
            .b(appId)
            .a()
        w6.e_2.t(context, options, environment)
    }
}
