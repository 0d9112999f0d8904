package io.unico.sdk.capture

/** Reads a whole-number setting by its key; null when the setting is not there. */
interface SettingsSource {
    fun readInt(key: String): Int?
}

/** [StoredIntValueProvider] names the same reader IntValueStore. */
typealias IntValueStore = SettingsSource
