package io.unico.internal

/** A telemetry event about the device and the session that it belongs to. */
data class TelemetryEvent(val analysisRequestData: Data) {
    data class Data(val device: Device, val hasMask: Boolean, val detectionId: String) {
        /** The device: its maker, name, model, build, tag, SDK level and installation id. */
        data class Device(
            val manufacturer: String,
            val deviceName: String,
            val model: String,
            val display: String,
            val tag: String,
            val sdkVersion: String,
            val installationId: String,
        )
    }
}
