package io.unico.sdk.capture

/**
 * The metadata that [CaptureEventRecorder] is given (it names it CaptureMetadata, a name that already
 * means the fields of a capture): the record it adds to the event's entries.
 */
class EventMetadata(private val record: TextRecord?) {
    fun record(): TextRecord? = record
}
