package io.unico.sdk.capture

/** The orientation of [CaptureOptions] and [CaptureParameters]; the first commit names no value. */
enum class CaptureOrientation
