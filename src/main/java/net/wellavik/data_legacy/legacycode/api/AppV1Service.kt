/*
 * Declares the first API's endpoints for Retrofit, which turns each annotated method into a POST
 * that runs asynchronously and answers through the Callback passed last, so nothing is returned.
 */
package net.wellavik.data_legacy.legacycode.api

import net.wellavik.empresas.commons.legacycode.api.models.Device
import net.wellavik.empresas.commons.legacycode.api.models.Result
import net.wellavik.empresas.commons.legacycode.api.models.UploadResponse
import retrofit.Callback
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.Part
import retrofit.mime.TypedFile

/**
 * The app's first API: device registration, heartbeat and uploads.
 */
interface AppV1Service {
    @FormUrlEncoded
    @POST("/app/v1/register")
    fun register(
        @Field("token") token: String,
        @Field("appVersion") appVersion: String,
        @Field("customUserId") customUserId: String,
        callback: Callback<Result<Device>>
    )

    @FormUrlEncoded
    @POST("/app/v1/heartbeat")
    fun heartbeat(
        @Field("token") token: String,
        @Field("appVersion") appVersion: String,
        callback: Callback<Result<Void>>
    )

    /**
     * Multipart: the file, the name and the key travel as separate parts of one body.
     */
    @Multipart
    @POST("/app/v1/upload")
    fun appUploader(
        @Part("file") file: TypedFile,
        @Part("name") name: String?,
        @Part("key") key: String?,
        callback: Callback<UploadResponse?>?
    )
}
