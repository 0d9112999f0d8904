package io.unico.sdk.capture

/**
 * A finished capture as it is recorded and sent ([CaptureEventRecorder], [RemoteCaptureSender] name
 * it CaptureResult, a name that already means the result of a capture step): its payload and metadata.
 */
class CaptureOutput(private val payload: String?, private val metadata: CaptureMetadata?) {
    fun payload(): String? = payload
    fun metadata(): CaptureMetadata? = metadata
}
