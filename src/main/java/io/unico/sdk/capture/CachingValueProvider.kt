package io.unico.sdk.capture

import io.unico.sdk.capture.SuspendValueProvider as ValueProvider
import io.unico.sdk.capture.SuspendValueSource as ValueSource

/**
 * Fetches a value from [source] and keeps the last result so it can be read without suspending.
 */
class CachingValueProvider(private val source: ValueSource) : ValueProvider {
    private var value: String? = null

    override suspend fun load(): String? {
        value = source.fetch()
        return value
    }

    override fun cached(): String? = value
}
