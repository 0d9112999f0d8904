package io.unico.sdk.capture

/** Makes a [CaptureHandle] for a capture's callback; [CaptureDependencies] looks it up. */
interface CaptureHandleFactory {
    fun create(callback: CaptureCallback?): CaptureHandle
}
