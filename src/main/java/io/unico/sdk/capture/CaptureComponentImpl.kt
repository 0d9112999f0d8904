package io.unico.sdk.capture

/** The [CaptureComponent] made from the registered [CaptureDependency]. */
class CaptureComponentImpl(private val dependency: CaptureDependency) : CaptureComponent {
    private var parts: List<Any?> = emptyList()

    /** The component that [CaptureModule.create] assembles from its parts. */
    constructor(
        parser: JsonParser, captureRepository: CaptureRepository, configRepository: ConfigRepository,
        deviceInfoProvider: DeviceInfoProvider, analyticsRepository: AnalyticsRepository, cameraComponents: CameraComponents,
        eventRecorder: EventRecorder, faceDetector: FaceDetector, documentDetector: DocumentDetector,
        livenessChecker: LivenessChecker, qualityValidator: QualityValidator, sessionCache: SessionCache,
        uiController: UiController, logger: perf.Logger, crashReporter: CrashReporter, networkMonitor: NetworkMonitor,
        featureFlags: FeatureFlags, listener: CaptureListener?,
    ) : this(CaptureDependency.DefaultDependency()) {
        parts = listOf(
            parser, captureRepository, configRepository, deviceInfoProvider, analyticsRepository, cameraComponents,
            eventRecorder, faceDetector, documentDetector, livenessChecker, qualityValidator, sessionCache,
            uiController, logger, crashReporter, networkMonitor, featureFlags, listener,
        )
    }
}
