package io.unico.sdk.capture

/** Fetches the capture configuration from the server, with the given headers. */
internal interface ConfigSettingsDataSource {
    suspend fun fetchSettings(map: Map<String, String>): ApiResult<CaptureConfig>
}
