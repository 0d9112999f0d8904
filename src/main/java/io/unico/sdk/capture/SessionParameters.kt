package io.unico.sdk.capture

/** What a session starts with: the key that its token is requested for, and its data. */
interface SessionParameters {
    fun getKey(): String?

    fun getData(): String?
}
