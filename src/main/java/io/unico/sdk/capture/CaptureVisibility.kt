package io.unico.sdk.capture

/** The visibility of a [CaptureOption]; the first commit names no value. */
enum class CaptureVisibility
