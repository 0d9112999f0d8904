package io.unico.sdk.capture

fun interface RemoteSource {
    suspend fun fetch(query: String, stored: String?): Outcome<ResponseData>

    suspend fun fetch(query: String): Outcome<ResponseData> = fetch(query, null)
}
