package io.unico.sdk.capture

/** The context of a [RecordedCaptureEvent]. */
class EventContext(val first: String?, val second: String?)
