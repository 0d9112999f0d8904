package io.unico.sdk.capture

/** The device checks that [detectFaces] answers from the context it holds. */
interface insertTvStatus {
    fun onErrorAcessoBio(): Boolean
    fun onSystemClosedCameraTimeoutSession(): Boolean
    fun onUserClosedCameraManually(): Boolean
}
