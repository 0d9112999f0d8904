package io.unico.sdk.capture

/** What runs when the camera times out: the client, the session and the settings it acts on. */
internal class CameraTimeoutAction(
    private val apiClient: CaptureApiClient,
    private val sessionStore: CaptureSessionStore,
    private val settingsStore: CaptureSettingsStore,
) {
    companion object
}
