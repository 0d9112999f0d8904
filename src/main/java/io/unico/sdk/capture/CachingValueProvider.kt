package io.unico.sdk.capture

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
