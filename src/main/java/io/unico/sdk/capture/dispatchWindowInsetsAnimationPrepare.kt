package io.unico.sdk.capture

/** A deadline: started for a number of seconds, then asked whether time is left. */
interface dispatchWindowInsetsAnimationPrepare {
    fun onSystemClosedCameraTimeoutSession(): Boolean
    fun onUserClosedCameraManually(timeoutInSeconds: Long)
}
