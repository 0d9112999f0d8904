package io.unico.sdk.capture

/** The settings part of [CaptureData], as the values that it reports. */
class SettingsData(private val values: Map<String, Any?>) {
    fun toMap(): Map<String, Any?> = values
}
