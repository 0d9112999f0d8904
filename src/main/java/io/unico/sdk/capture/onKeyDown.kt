package io.unico.sdk.capture

/** The liveness capture's errors, by the camera error whose code they give. */
enum class onKeyDown(private val error: CameraErrors) {
    /** A recorded media that is not a video. */
    onUserClosedCameraManually(CameraErrors.captureFailed);

    fun AcessoBioListener(): Int = error.onSystemChangedTypeCameraTimeoutFaceInference()
}
