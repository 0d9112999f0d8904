package io.unico.sdk.capture

/** Gives the client information that a sent capture carries ([ClientInfoProvider] is the one that the program has). */
interface ClientInfoSource {
    fun clientInfo(): ClientInfo
}
