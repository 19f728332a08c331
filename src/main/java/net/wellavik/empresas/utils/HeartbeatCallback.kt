package net.wellavik.empresas.utils

import app.elvaren.LauncherConstants

import net.wellavik.empresas.commons.legacycode.api.models.Result

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Only logs the heartbeat outcome; the result and the error are not used.
 */
internal class HeartbeatCallback : Callback<Result<Void>> {
    override fun success(result: Result<Void>, response: Response?) {
        ug.a_2.d(LauncherConstants.getLauncherAppName()).a("success heartbeat")
    }

    override fun failure(error: RetrofitError?) {
        ug.a_2.d(LauncherConstants.getLauncherAppName()).a("failure heartbeat")
    }
}
