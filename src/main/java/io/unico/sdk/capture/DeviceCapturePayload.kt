package io.unico.sdk.capture

/** A capture with the integrity of the device and its id, as [CapturePayloadFactory] makes it. */
class DeviceCapturePayload(
    private val id: String,
    private val type: String,
    private val content: String,
    private val tags: List<String>,
    private val integrity: Integrity,
    private val device: Device
) : CapturePayload {
    class Integrity(
        private val isRooted: Boolean?,
        private val isEmulator: Boolean?,
        private val isDebuggable: Boolean?,
        private val isHooked: Boolean?,
        private val isDeveloperModeEnabled: Boolean?,
        private val isTampered: Boolean?,
        private val isAdbEnabled: Boolean?
    )

    class Device(private val id: String)
}
