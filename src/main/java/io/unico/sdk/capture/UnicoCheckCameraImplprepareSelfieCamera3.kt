package io.unico.sdk.capture

/**
 * The errors of the checks that run before a camera opens, by the code and the description of the
 * ErrorBio that reaches the host (the codes follow those of [CameraErrors]).
 */
enum class UnicoCheckCameraImplprepareSelfieCamera3(private val code: Int, private val description: String) {
    cameraInstance(73011, "The camera has no context to open in"),
    selfieMissing(73012, "No selfie listener was given"),
    documentMissing(73013, "No document listener was given"),
    permissionDenied(73014, "The camera permission was not granted"),
    deviceCheckFailed(73015, "The device did not pass the device check");

    fun getEncodedData(): Int = code

    fun getDecodeKey(): String = description
}
