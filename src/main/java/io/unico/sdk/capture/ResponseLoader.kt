/*
 * Loads response data by passing the includeGlobals argument straight to the remote source.
 */
package io.unico.sdk.capture

class ResponseLoader(private val insets: RemoteSource) {

    suspend fun load(includeGlobals: String = ""): Outcome<ResponseData> {
        return insets.fetch(includeGlobals)
    }

}
