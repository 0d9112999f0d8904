package io.unico.sdk.capture

class CaptureSession(
    private val sessionConfig: SessionConfig,
    private val cameraSettings: CameraSettings,
    private val cameraProvider: CameraProvider,
    private val frameAnalyzer: FrameAnalyzer,
    private val faceDetector: FaceDetector,
    private val imageEncoder: ImageEncoder,
    private val captureTimer: CaptureTimer,
    private val permissionChecker: PermissionChecker,
    private val deviceInfo: DeviceInfo,
    private val errorMapper: ErrorMapper,
    private val eventTracker: EventTracker,
    private val resultParser: ResultParser,
    private val bioManager: BioManager,
    lifecycle: SessionLifecycle
) : ResultProvider {
    init {
        // Constructing a session starts its lifecycle in the registry, so merely creating an
        // instance has this side effect.
        SessionLifecycleRegistry.start(lifecycle)
    }

    /**
     * Delegates wholly to bioManager and suspends until its workflow result returns.
     */
    override suspend fun getResult(): String = bioManager.fetchEntireBioWorkFlowResult()

}
