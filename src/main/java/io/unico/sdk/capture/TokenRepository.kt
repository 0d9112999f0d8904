package io.unico.sdk.capture

interface TokenRepository {
    /** A session for an authorisation: a fresh token and the configuration that goes with it. */
    fun getSession(authorization: String): AuthSession
}
