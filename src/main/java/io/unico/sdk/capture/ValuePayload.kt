package io.unico.sdk.capture

/** The payload of a successful request, holding a value. */
interface ValuePayload {
    fun value(): Any?
}
