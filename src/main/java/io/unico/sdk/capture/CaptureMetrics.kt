package io.unico.sdk.capture

/** The metrics of the last selfie capture, which the core hands on with its result. */
object CaptureMetrics {
    @JvmStatic
    var faceMetrics: FaceMetrics? = null
        private set

    /** Milliseconds from the first frame to the capture, from the start to the first frame, and to the first face. */
    @JvmStatic
    var timings: LongArray = LongArray(3)
        private set

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(metrics: FaceMetrics) {
        faceMetrics = metrics
    }

    @JvmStatic
    fun recordTimings(captureMillis: Long, cameraStartMillis: Long, faceSearchMillis: Long) {
        timings = longArrayOf(captureMillis, cameraStartMillis, faceSearchMillis)
    }
}
