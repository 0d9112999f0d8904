package io.unico.sdk.capture

/** A size that a [CaptureRecorder] records. */
class RecordedSize
