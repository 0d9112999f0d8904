package io.unico.sdk.capture

/** What a [CaptureController] acts through. */
class CaptureControllerDelegate(
    private val startHandler: CaptureStartHandler,
    private val listener: CaptureListener,
    private val preparer: CapturePreparer,
    private val environment: CaptureEnvironment,
)
