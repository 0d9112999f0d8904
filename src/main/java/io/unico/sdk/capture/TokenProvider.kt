package io.unico.sdk.capture

/** Requests a capture token from the server. */
interface TokenProvider {
    suspend fun token(): ApiResult<TokenResponse>

    /** Requests a token for the given key. */
    suspend fun requestToken(key: String): ApiResult<TokenResponse>
}
