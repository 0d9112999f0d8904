package io.unico.sdk.capture

import java.net.HttpURLConnection
import java.net.URL

/** Opens the HTTP connections that [HttpNetworkClient] sends its requests over. */
class ConnectionFactory {
    companion object {
        /** A connection to [url], or null where the URL is not HTTP. */
        @JvmStatic
        fun openConnection(url: URL): HttpURLConnection? = url.openConnection() as? HttpURLConnection
    }
}
