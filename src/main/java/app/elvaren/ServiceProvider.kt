package app.elvaren

import api.ServiceHolder
import net.wellavik.data_legacy.legacycode.api.AppV1Service
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named

object ServiceProvider {
    /**
     * The app's AppV1Service, null before the app has started Koin.
     */
    val appV1Service: AppV1Service?
        get() = GlobalContext.getOrNull()?.get<ServiceHolder<AppV1Service>>(named("appV1"))?.getService()
}
