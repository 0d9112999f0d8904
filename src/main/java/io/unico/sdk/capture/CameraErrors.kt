package io.unico.sdk.capture

/**
 * The errors that the capture screens and the core report to the host, by the code and the
 * description of its ErrorBio.
 */
enum class CameraErrors(private val code: Int, private val description: String) {
    setCameraBioManager(73001, "The camera could not be started"),
    setAutoCapture(73002, "The captured image could not be sent"),
    configurationInvalid(73003, "The configuration could not be read"),
    authorizationFailed(73004, "The configuration was not authorised"),
    cameraNotPrepared(73005, "The camera was not prepared"),
    captureFailed(73006, "The captured image could not be processed");

    fun onSystemChangedTypeCameraTimeoutFaceInference(): Int = code

    fun onSystemClosedCameraTimeoutSession(): String = description
}
