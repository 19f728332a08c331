/*
 * A Retrofit callback for the heartbeat sent on silent pushes. On success or failure it only
 * writes a debug log under the launcher app's tag, and it ignores the result and the error.
 */
package net.wellavik.empresas.utils

import app.elvaren.LauncherConstants

import net.wellavik.empresas.commons.legacycode.api.models.Result

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import timber.log.Timber

internal class HeartbeatCallback : Callback<Result<Void>> {
    override fun success(result: Result<Void>, response: Response?) {
        Timber.tag(LauncherConstants.launcherAppName).d("success heartbeat")
    }

    override fun failure(error: RetrofitError?) {
        Timber.tag(LauncherConstants.launcherAppName).d("failure heartbeat")
    }
}
