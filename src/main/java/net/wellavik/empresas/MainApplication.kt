/*
 * Sets up the process: onCreate stores the instance, plants Timber's debug tree, starts Koin with
 * appModule and only then initializes push. appModule registers shared objects that other code
 * resolves through Koin, as MainActivity does for PushRepository.
 */
package net.wellavik.empresas

import analytics.AnalyticsUtils
import android.app.Application
import android.webkit.WebView
import api.ServiceHolder
import app.elvaren.DefaultPushRegistrar
import app.elvaren.PushInitializer
import app.elvaren.PushRegistrar
import com.bravatec.android.lib.android.extensions.getCustomerUserId
import flags.FlagSystemManager
import http.HttpClient
import net.wellavik.data_legacy.legacycode.api.AppV1Service
import net.wellavik.data_legacy.legacycode.api.AppV2Service
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import pushevents.PushRepository
import state.AppState
import timber.log.Timber

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so anything that reads MainApplication.instance later in startup finds
        // it set.
        instance = this
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@MainApplication)
            modules(appModule)
        }
        // Comes after startKoin, so the objects of appModule can already be resolved.
        PushInitializer.initialize(this)
    }

    /**
     * Koin builds each single once, on first request, and shares it after that.
     */
    private val appModule = module {
        single { PushRepository() }
        single { AppState() }
        single { HttpClient(androidContext(), AppV1Service::class.java) }
        single(named("appV1")) { ServiceHolder<AppV1Service>(get()) }
        // The flag, user id and WebView description are read once, when the registrar is first
        // built, so later flag fetches don't reach it; with no WebView package the value is null.
        single<PushRegistrar> {
            DefaultPushRegistrar(
                androidContext(),
                get(),
                HttpClient(androidContext(), AppV2Service::class.java),
                FlagSystemManager(androidContext()).isNotificationsV2Enabled(),
                APP_VERSION,
                androidContext().getCustomerUserId(),
                AnalyticsUtils(androidContext()),
                WebView.getCurrentWebViewPackage()?.let { "${it.packageName} ${it.versionName}" }
            )
        }
    }

    companion object {
        const val APP_VERSION = "3.2.1"

        /**
         * The application object, set as the app starts.
         */
        lateinit var instance: MainApplication
            private set
    }
}
