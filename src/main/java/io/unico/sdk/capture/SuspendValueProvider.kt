package io.unico.sdk.capture

/** A value that is loaded by suspending and then read as cached; [CachingValueProvider] is one. */
interface SuspendValueProvider {
    suspend fun load(): String?

    fun cached(): String?
}
