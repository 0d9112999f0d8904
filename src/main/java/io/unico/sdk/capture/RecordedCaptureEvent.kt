package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureOutput as CaptureResult

/**
 * The event that [CaptureEventRecorder] submits (it names it CaptureEvent, a name that already means
 * a named event): all it collected of one capture.
 */
class RecordedCaptureEvent(
    val origin: EventOrigin?,
    val type: String?,
    val keyText: String?,
    val description: String?,
    val label: String?,
    val code: String?,
    val message: String?,
    val context: EventContext,
    val attachments: EventAttachments,
    val details: String?,
    val requested: Boolean,
    val counters: CaptureCounters,
    val elapsed: Long?,
    val mode: String?,
    val config: CaptureConfig?,
    val result: CaptureResult?,
    val entries: List<TextRecord>,
    val metadata: EventMetadata?
)
