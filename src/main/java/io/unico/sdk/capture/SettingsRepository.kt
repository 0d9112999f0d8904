package io.unico.sdk.capture

/** Gives the stored settings; [SettingsRepositoryImpl] reads them from a [SettingsDataSource]. */
interface SettingsRepository {
    suspend fun loadSettings(): SettingsData?
}
