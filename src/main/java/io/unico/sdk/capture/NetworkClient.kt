package io.unico.sdk.capture

/** Sends an [HttpRequest] and gives its response body as the request's response type. */
interface NetworkClient {
    suspend fun <T> execute(request: HttpRequest): NetworkResult<T>
}
