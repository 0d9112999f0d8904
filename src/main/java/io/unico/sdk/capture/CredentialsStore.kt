package io.unico.sdk.capture

/** Keeps the credentials of a user. */
interface CredentialsStore {
    fun save(userId: String, token: String)
}
