/*
 * Implements SettingsRepository by passing loading straight to the data source.
 */
package io.unico.sdk.capture

class SettingsRepositoryImpl(private val dataSource: SettingsDataSource) :
    SettingsRepository {

    override suspend fun loadSettings(): SettingsData? {
        return dataSource.fetchSettings()
    }
}
