package io.unico.sdk.capture

/** A canvas that a [CaptureRecorder] records. */
class RecordedCanvas
