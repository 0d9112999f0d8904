package io.unico.sdk.capture

/** A transform that a [CaptureRecorder] records. */
class RecordedTransform
