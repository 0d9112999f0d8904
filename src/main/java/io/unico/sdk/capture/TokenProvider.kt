package io.unico.sdk.capture

/** Requests a capture token from the server. */
interface TokenProvider {
    suspend fun token(): ApiResult<TokenResponse>
}
