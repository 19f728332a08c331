/*
 * Decides whether a URL string points to the fixed main host or to one of the given brand domains,
 * subdomains included. Strings that fail to parse as URLs return false.
 */
package cyrenor

import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

class DefaultCyreNor : CyreNor {

    override fun isAllowedUrl(stringUrl: String, brandsDomains: List<String>): Boolean {
        return try {
            val url = URL(stringUrl)
            hasMainHost(url) || hasAllowedHost(url, brandsDomains)
        } catch (e: MalformedURLException) {
            false
        }
    }

    private fun hasMainHost(url: URL): Boolean {
        return matchesDomain(url.host, "vendors.example")
    }

    private fun hasAllowedHost(url: URL, brandsDomains: List<String>): Boolean {
        brandsDomains.forEach {
            if (matchesDomain(url.host, it)) {
                return true
            }
        }
        return false
    }

    private fun matchesDomain(host: String, domain: String): Boolean {
        val h = host.lowercase(Locale.ROOT).trimEnd('.')
        // The domain is trimmed, lowercased and stripped of outer dots, so a blank entry matches
        // nothing. For example, host "Shop.Brand.com." and domain " .brand.com" normalize to
        // "shop.brand.com" and "brand.com".
        val d = domain.trim().lowercase(Locale.ROOT).trimStart('.').trimEnd('.')
        if (d.isEmpty()) {
            return false
        }
        // The suffix test needs the preceding dot, so "shop.brand.com" matches "brand.com" but
        // "notbrand.com" does not.
        return h == d || h.endsWith(".$d")
    }
}
