package io.unico.sdk.capture

/** The kind of a [CaptureRecord]; the first commit names no value. */
enum class CaptureKind
