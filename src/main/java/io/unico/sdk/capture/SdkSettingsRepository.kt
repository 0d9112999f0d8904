package io.unico.sdk.capture

/** Gives the SDK settings for a key; [CachedSettingsRepository] caches what it gives. */
interface SdkSettingsRepository {
    suspend fun getSettings(key: String): Outcome<CachedSdkSettings>
}
