package io.unico.sdk.capture

/** Where [SettingsRepositoryImpl] fetches the settings from. */
interface SettingsDataSource {
    suspend fun fetchSettings(): SettingsData?
}
