package io.unico.sdk.capture

/** A request whose body [SecureRequestExecutor] encrypts before it is sent. */
class SecureRequest(private val body: CryptoRequest) {
    fun body(): CryptoRequest = body
}
