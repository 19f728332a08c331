/*
 * Declares the v2 registration endpoint for Retrofit, a form POST that answers through its
 * Callback.
 */
package net.wellavik.data_legacy.legacycode.api

import net.wellavik.empresas.commons.legacycode.api.models.Device
import net.wellavik.empresas.commons.legacycode.api.models.Result
import retrofit.Callback
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.POST

/**
 * The app's second API: device registration for notifications v2.
 */
interface AppV2Service {
    /**
     * Besides v1's fields it sends the time zone and the token being replaced, which may be null.
     */
    @FormUrlEncoded
    @POST("/app/v2/register")
    fun register(
        @Field("appVersion") appVersion: String,
        @Field("customUserId") customUserId: String,
        @Field("token") token: String,
        @Field("oldToken") oldToken: String?,
        @Field("timeZone") timeZone: String,
        callback: Callback<Result<Device>>
    )
}
