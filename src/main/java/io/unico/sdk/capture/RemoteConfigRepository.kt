package io.unico.sdk.capture

/** Fetches the [RemoteConfig] from the server. */
interface RemoteConfigRepository {
    suspend fun fetchConfig(): RemoteConfig
}
