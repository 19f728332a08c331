package net.wellavik.empresas.commons.legacycode.api.models

/**
 * What the API stored for an upload: its key, name, type, size and where it can be fetched.
 */
data class UploadResponse(
    val key: String? = null,
    val name: String? = null,
    val mimeType: String? = null,
    val size: Long = 0,
    val url: String? = null
)
