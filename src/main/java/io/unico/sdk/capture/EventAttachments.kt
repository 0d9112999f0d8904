package io.unico.sdk.capture

/** The attachments of a [RecordedCaptureEvent]. */
class EventAttachments(val first: String?, val second: String?, val third: String?)
