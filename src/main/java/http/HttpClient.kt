package http

import android.content.Context
import res.R
import retrofit.RestAdapter

/**
 * Retrofit client of the app's API, on the base URL of the api_base_url setting.
 */
class HttpClient<T>(context: Context, service: Class<T>) {
    private val api: T by lazy {
        RestAdapter.Builder()
            .setEndpoint(context.getString(R.string.api_base_url))
            .build()
            .create(service)
    }

    fun api(): T = api
}
