/*
 * Robolectric tests of how push tokens given to service.onNewToken are kept and registered with
 * the API server. The first test feeds an empty token and a token from another project, and checks
 * that neither is stored. It then feeds the Firebase app's own token and waits until the server
 * state holds a v1 registration for it. The second test turns on the notificationsV2 flag, under
 * which nothing is written to the v1 preference key. Registration then happens only when the web
 * page reports a login, and each attempt's outcome is tracked as register_ok or register_ko.
 */
package net.wellavik.empresas

import android.preference.PreferenceManager
import app.elvaren.PushInitializer
import app.elvaren.PushRegistrar
import app.webbridge.EnquiriesWebViewFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import flags.FlagSystemManager
import java.util.TimeZone
import net.wellavik.empresas.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class TokenTest : AppTest() {

    /** The token Firebase's push app has here, from the stand-in FirebaseInstanceId. */
    private val firebaseToken get() = FirebaseInstanceId.getInstance(FirebaseApp.getInstance(PushInitializer.environment)).instanceId.result!!.token

    /**
     * Reads the default shared preferences key that the v1 path writes; null means no token has
     * been kept.
     */
    private val keptV1Token get() = PreferenceManager.getDefaultSharedPreferences(context).getString("sharedPreferencesToken", null)

    @Test
    fun onlyTheFirebaseTokenIsKeptAndRegisteredWithV1() {
        // Neither an empty token nor one that differs from the Firebase app's token may be stored,
        // so the key must still be null once the looper has run.
        service.onNewToken("")
        service.onNewToken("token-of-another-project")
        idle()
        assertNull(keptV1Token)

        service.onNewToken(firebaseToken)
        idle()
        assertEquals(firebaseToken, keptV1Token)
        // The registration reaches the server after onNewToken returns, so the test waits for the
        // record instead of asserting at once; a fresh token has no oldToken, hence null.
        waitFor { serverState().contains(""""version":"v1","token":"$firebaseToken","oldToken":null,"appVersion":"3.2.1","customUserId":"$CUSTOMER_USER_ID"""") }
        // The v1 registration above went through even though Play services report as unavailable
        // here.
        assertFalse(GlobalContext.get().get<PushRegistrar>().isPlayServicesAvailable())
    }

    @Test
    fun withV2TheLoggedInPageRegistersTheKeptTokenAndTracksTheOutcome() {
        val tracked = trackedEvents()
        val zone = TimeZone.getDefault()
        // Fixing the default zone gives the v2 timeZone field a known offset; the finally block
        // restores the JVM-wide default so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        try {
            // commit writes synchronously, so the flag is set before the token arrives.
            FlagSystemManager.preferences(context).edit().putBoolean("notificationsV2", true).commit()
            service.onNewToken(firebaseToken)
            idle()
            assertNull(keptV1Token)
            val web = launch<MainActivity>().get().navigationController.getRootScreenAt(0) as EnquiriesWebViewFragment

            // A logged-in report from the page is what starts the v2 registration of the token
            // received earlier.
            web.post("IsLogged", """"message":"true"""")
            waitFor { tracked.map { it.substringBefore(' ') } == listOf("register_ok") }
            // "+02:00" on Android; the JVM under Robolectric writes the same offset as "+0200".
            assertTrue(Regex(""""version":"v2","token":"$firebaseToken","oldToken":null,"appVersion":"3.2.1","customUserId":"$CUSTOMER_USER_ID","timeZone":"\+02:?00"""").containsMatchIn(serverState()))

            // With the server stopped and the field cleared, the next login report cannot
            // register, so the second tracked event must be register_ko.
            server!!.stop()
            server = null
            web.post("IsLogged", """"message":"true"""")
            waitFor { tracked.map { it.substringBefore(' ') } == listOf("register_ok", "register_ko") }

            // A logged-out report must clear the WebView's history.
            web.post("IsLogged", """"message":"false"""")
            idle()
            assertTrue(shadowOf(web.webViewHolder!!.tkwwWebView).wasClearHistoryCalled())
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
