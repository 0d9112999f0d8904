package io.unico.sdk.capture

/** Fetches the SDK settings for a key from the server. */
interface RemoteSettingsSource {
    suspend fun fetchSettings(key: String): Outcome<CachedSdkSettings>
}
