package io.unico.sdk.capture

/** The kind of preference that a [getTransform] carries. */
enum class deleteSharedPreferences {
    onSystemClosedCameraTimeoutSession
}
