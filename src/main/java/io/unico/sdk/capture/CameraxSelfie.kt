package io.unico.sdk.capture

/** A selfie camera screen whose capture can time out; [captureTimeoutLambda] tells it. */
interface CameraxSelfie {
    fun onCaptureTimeout()
}
