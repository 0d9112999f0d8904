package io.unico.sdk.capture

/** The source of the capture's events; a listener holds the event it received. */
interface EventSource {
    interface Listener {
        val event: Event
    }

    class Event(val name: String, val value: String?)
}
