package io.unico.sdk.capture

/** Gives the base URL of the server that a repository calls. */
fun interface HostProvider {
    fun baseUrl(): String
}
