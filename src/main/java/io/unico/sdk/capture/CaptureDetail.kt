package io.unico.sdk.capture

/** The detail that a [CaptureEntry] carries. */
class CaptureDetail
