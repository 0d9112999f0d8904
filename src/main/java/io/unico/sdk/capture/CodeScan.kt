package io.unico.sdk.capture

/** What a [CaptureListener] receives with the event of the same name. */
class CodeScan
