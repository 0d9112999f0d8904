package io.unico.sdk.capture

/** Records the capture's events with their times. */
class EventRecorder(
    private val storage: LocalStorage,
    private val timeProvider: TimeProvider,
    private val events: ArrayList<CaptureEvent>,
)
