/*
 * Passes the URL and portal token unchanged to ApiService.fetch and returns its nullable string.
 */
package io.unico.sdk.capture

internal class ApiFetcher(private val apiService: ApiService) {
  fun fetch(apiUrl: String, portalToken: String): String? {
    return apiService.fetch(apiUrl, portalToken)
  }
}
