package io.unico.sdk.capture

/** Keeps the last SDK settings on the device. */
interface LocalSettingsSource {
    fun getSettings(): CachedSdkSettings?

    fun saveSettings(settings: CachedSdkSettings)
}
