package io.unico.sdk.capture

/** The server's answer to a token request. */
class TokenResponse(private val token: String) {
    fun token(): String = token
}
