package io.unico.sdk.capture

/** The method of an [onStartTemporaryDetach]; a request of this one is sent with one key. */
enum class onFinishTemporaryDetach {
    onSystemClosedCameraTimeoutSession
}
