package cyrenor

interface CyreNor {
    /**
     * True when the URL's host is the main host, one of brandsDomains, or a subdomain of either.
     */
    fun isAllowedUrl(stringUrl: String, brandsDomains: List<String>): Boolean
}
