package io.unico.sdk.capture

/** The mode of a [CaptureOption]; the first commit names no value. */
enum class CaptureMode
