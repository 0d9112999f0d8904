/*
 * Builds a capture payload by combining the capture content's fields with the latest integrity
 * report and the device id, then wrapping them in nested integrity and device records.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureContent as CaptureData
import io.unico.sdk.capture.CapturePayload as Payload
import io.unico.sdk.capture.DeviceCapturePayload as CapturePayload

class CapturePayloadFactory(
    private val integrityChecker: IntegrityChecker,
    private val deviceIdProvider: DeviceIdProvider
) {

    fun create(
        data: CaptureData
    ): Payload {
        val report = integrityChecker.latestReport()
        val deviceId = deviceIdProvider.deviceId()
        val id = data.id()
        val type = data.type()
        val content = data.content()
        val tags = data.tags()
        // When the checker has no report, each integrity flag stays null rather than false.
        val isRooted = report?.isRooted()
        val isEmulator = report?.isEmulator()
        val isDebuggable = report?.isDebuggable()
        val isHooked = report?.isHooked()
        val isDeveloperModeEnabled = report?.isDeveloperModeEnabled()
        // The tampered flag has no getter; it comes from a dispatch call on the report, cast to
        // Boolean.
        val isTampered = report?.let {
            IntegrityReport.dispatch(arrayOf<Any?>(it), 525110998, -525110998, System.identityHashCode(it)) as Boolean
        }
        val isAdbEnabled = report?.isAdbEnabled()
        val integrity = CapturePayload.Integrity(
            isRooted,
            isEmulator,
            isDebuggable,
            isHooked,
            isDeveloperModeEnabled,
            isTampered,
            isAdbEnabled
        )
        // A missing device id becomes an empty string, so the device record never gets null.
        val device = CapturePayload.Device(deviceId ?: "")
        return CapturePayload(
            id,
            type,
            content,
            tags,
            integrity,
            device
        )
    }
}
