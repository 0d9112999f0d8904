package io.unico.sdk.capture

/** A text that a [CaptureRecorder] records. */
class RecordedText
