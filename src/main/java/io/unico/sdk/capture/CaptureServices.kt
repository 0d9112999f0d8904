package io.unico.sdk.capture

/** The services that a capture facade works with. */
class CaptureServices(
    val repository: CaptureRepository,
    val settings: CaptureSettings,
    val logger: CaptureLogger,
    val tracker: CaptureTracker,
)
