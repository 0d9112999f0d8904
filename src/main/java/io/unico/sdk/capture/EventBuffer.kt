package io.unico.sdk.capture

/** Buffers analytics events in an [EventQueue]. */
class EventBuffer(private val queue: EventQueue)
