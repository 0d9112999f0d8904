package io.unico.sdk.capture

/** A style that a [CaptureRecorder] records. */
class RecordedStyle
