package io.unico.sdk.capture

/** The capture session as [getAttributeResolutionStack] serves it to a capture screen. */
interface getSurfaceTexture {
    fun onSystemClosedCameraTimeoutSession(bitmap: getBitmap): Boolean
    fun AcessoBioListener(changed: onSizeChanged): Boolean
    fun onErrorAcessoBio(): Boolean
    fun onSystemChangedTypeCameraTimeoutFaceInference(transform: getTransform): Boolean
    fun onUserClosedCameraManually(checkOplusBox: String?): Boolean
    fun onUserClosedCameraManually(): String
    fun AcessoBioListener(canvas: lockCanvas): Boolean
    fun onSystemChangedTypeCameraTimeoutFaceInference(available: isAvailable, s: String?, transform: setTransform?): String
    fun onSystemClosedCameraTimeoutSession(): Boolean
    fun AcessoBioListener(): String
    fun onSystemChangedTypeCameraTimeoutFaceInference(string: getString): Boolean
    fun onSystemChangedTypeCameraTimeoutFaceInference(attributes: obtainStyledAttributes): Boolean
    fun onSystemChangedTypeCameraTimeoutFaceInference()
}
