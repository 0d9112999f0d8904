package io.unico.sdk.capture

/** Gives the [CaptureSettings] that the capture works with. */
interface SettingsProvider {
    fun getSettings(): CaptureSettings

    /** The settings that [SettingsFeatureToggle] reads. */
    fun current(): CaptureSettings? = getSettings()
}
