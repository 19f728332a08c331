package net.wellavik.empresas.utils

// Default value for keys missing from the push payload.
internal object EmptyStringMapper : (String) -> String {
    /**
     * Returns "" for every key, so getValue on the push map never throws.
     */
    override fun invoke(key: String): String = ""
}
