/*
 * Converts a capture settings response into CaptureSettings, treating missing settings as disabled
 * and a missing property value as an empty name.
 */
@file:JvmName("CaptureSettingsMapper")

package io.unico.sdk.capture

fun CaptureSettingsResponse.toCaptureSettings(): CaptureSettings {
    val empty = ""
    val responseSettings = settings
    val enabled = responseSettings?.enabled ?: false
    val value = responseSettings?.properties?.value
    val name = value ?: empty
    return CaptureSettings(enabled, CaptureSettings.Properties(name))
}
