package net.wellavik.empresas.commons.legacycode.api.models

/**
 * A device as the API registered it.
 */
data class Device(
    val token: String? = null,
    val oldToken: String? = null,
    val appVersion: String? = null,
    val customUserId: String? = null,
    val timeZone: String? = null
)
