package io.unico.sdk.capture

/** The camera timeout's side of the capture service. */
internal class CameraTimeoutRepository(
    private val timeoutAction: CameraTimeoutAction,
    private val dispatcher: CaptureEventDispatcher,
)
