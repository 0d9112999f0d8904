package io.unico.sdk.capture

/** Where analytics events are kept: an [EventBuffer]. */
class EventDataSource(private val buffer: EventBuffer)
