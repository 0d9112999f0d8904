package io.unico.sdk.capture

/** The instance that [CaptureOptions] holds; the first commit names no value. */
enum class CaptureInstance
