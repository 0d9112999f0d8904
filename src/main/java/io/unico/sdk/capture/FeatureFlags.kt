package io.unico.sdk.capture

class FeatureFlags {
    private val flags = mutableMapOf<String, Boolean>()

    /** The flag under [key], or [default] while it is unset. */
    fun getFlag(key: String, default: Boolean): Boolean = flags[key] ?: default
}
