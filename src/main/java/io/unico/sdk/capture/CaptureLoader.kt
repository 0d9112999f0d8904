package io.unico.sdk.capture

/** What the loader hands the capture core: the hash engine, the service, the settings and the session. */
class CaptureLoader(
    private val hashEngine: HashEngine,
    private val service: CaptureService,
    private val settings: CaptureSettings,
    private val session: CaptureSession,
)
