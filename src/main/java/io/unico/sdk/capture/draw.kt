package io.unico.sdk.capture

/** The capture session as a capture screen drives it. */
interface draw {
    fun onSystemClosedCameraTimeoutSession(attributes: obtainStyledAttributes)

    fun onSystemClosedCameraTimeoutSession(): String?

    fun onErrorAcessoBio(value: String?)

    fun onErrorAcessoBio(): String?

    fun onSystemChangedTypeCameraTimeoutFaceInference(error: getString)

    fun onSystemChangedTypeCameraTimeoutFaceInference()

    fun onUserClosedCameraManually()

    fun onUserClosedCameraManually(transform: getTransform): Boolean?

    fun onUserClosedCameraManually(available: isAvailable, label: String?, transform: setTransform?): String?

    fun onUserClosedCameraManually(canvas: lockCanvas)

    fun AcessoBioListener()

    fun AcessoBioListener(event: getBitmap)
}
