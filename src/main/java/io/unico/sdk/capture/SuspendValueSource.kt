package io.unico.sdk.capture

/** Where a [CachingValueProvider] fetches its value from. */
fun interface SuspendValueSource {
    suspend fun fetch(): String?
}
