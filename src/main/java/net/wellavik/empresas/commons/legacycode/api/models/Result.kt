package net.wellavik.empresas.commons.legacycode.api.models

/**
 * The API's answer: whether it succeeded, its message and its data.
 */
data class Result<T>(
    val success: Boolean = false,
    val message: String? = null,
    val data: T? = null
)
