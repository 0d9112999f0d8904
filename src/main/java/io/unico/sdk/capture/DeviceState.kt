package io.unico.sdk.capture

/** The device state that [DeviceStateCollector] takes. */
data class DeviceState(
    val hasKeyboard: Boolean,
    val globalSettingEnabled: Boolean,
    val storageMatches: Boolean,
    val first: String?,
    val second: String?,
    val label: String,
    val third: String?,
    val fourth: String?,
    val fifth: String?,
)
