package io.unico.sdk.capture

/** Keeps the [CaptureSettings] that the capture component was made with. */
class SettingsHolder {
    var settings: CaptureSettings? = null
        private set

    fun update(settings: CaptureSettings) {
        this.settings = settings
    }
}
