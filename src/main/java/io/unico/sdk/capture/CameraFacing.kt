package io.unico.sdk.capture

/** The camera side that a [CaptureState] was taken with; the first commit names no value. */
enum class CameraFacing
