package cyrenor

interface CyreNor {
    /**
     * Callers passing the list by name must use brandsEndpoints, since DefaultCyreNor renames
     * the parameter to brandsDomains.
     */
    fun isAllowedUrl(stringUrl: String, brandsEndpoints: List<String>): Boolean
}
