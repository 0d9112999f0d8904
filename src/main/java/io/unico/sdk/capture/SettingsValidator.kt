package io.unico.sdk.capture

/** Checks a value against the capture's settings; [CaptureDependencies] looks it up. */
interface SettingsValidator {
    fun validate(value: String?, settings: CaptureSettings?): Boolean
}
