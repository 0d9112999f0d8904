package io.unico.sdk.capture

/** The source of [CaptureOptions]; the first commit names no value. */
enum class CaptureSource
