package io.unico.sdk.capture

/** Tells whether the kept settings are still good, for the time that the last settings gave. */
interface CachePolicy {
    fun isValid(): Boolean

    fun update(cacheSettings: Long)
}
