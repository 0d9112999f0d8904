/*
 * Opens a URL connection and casts it to HttpURLConnection; a non-HTTP connection makes the cast
 * throw.
 */
package io.unico.sdk.capture

import java.net.HttpURLConnection
import java.net.URL

object HttpConnectionFactory {
    @JvmStatic
    fun openConnection(url: URL): HttpURLConnection? {
        return url.openConnection() as HttpURLConnection?
    }
}
