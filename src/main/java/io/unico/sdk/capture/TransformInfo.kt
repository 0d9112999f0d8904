package io.unico.sdk.capture

/** The transform that [CaptureRecorder.describe] may describe. */
class TransformInfo
