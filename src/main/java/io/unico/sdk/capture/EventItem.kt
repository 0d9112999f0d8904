package io.unico.sdk.capture

/** A named value that is handed on to listeners as it is. */
class EventItem(val name: String, val value: Any)
