package io.unico.sdk.capture

/** A frame that a [CaptureRecorder] records. */
class RecordedFrame
