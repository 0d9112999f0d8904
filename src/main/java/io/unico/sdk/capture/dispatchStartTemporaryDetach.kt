package io.unico.sdk.capture

/** How [getAccessibilityLiveRegion] protects a request's body: with one key, with a key pair, or not at all. */
enum class dispatchStartTemporaryDetach {
    onSystemClosedCameraTimeoutSession,
    onErrorAcessoBio,
    onUserClosedCameraManually
}
