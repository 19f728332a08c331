package api

import http.HttpClient

/**
 * Holds one of the app's API services for whoever resolves it.
 */
class ServiceHolder<T>(private val httpClient: HttpClient<T>) {
    fun getService(): T = httpClient.api()
}
