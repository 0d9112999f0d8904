package io.unico.sdk.capture

/** The stored settings that [HavenDeviceProfiler] reads its switch from. */
interface SettingsStore {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
}
