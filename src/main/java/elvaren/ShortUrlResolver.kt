package elvaren

import java.net.HttpURLConnection
import java.net.URL

object ShortUrlResolver {
    /**
     * The target of a short link, read from its redirect; the link itself when it does not redirect
     * or can't be reached. It blocks, so call it off the main thread.
     */
    fun resolve(url: String): String = runCatching {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        try {
            connection.getHeaderField("Location")?.takeIf { connection.responseCode in 300..399 }
        } finally {
            connection.disconnect()
        }
    }.getOrNull() ?: url
}
