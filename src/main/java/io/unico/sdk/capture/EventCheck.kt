package io.unico.sdk.capture

/** A check made from an event: its name and value. */
class EventCheck(val name: String, val value: String?) : CheckRequest()
