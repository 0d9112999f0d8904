/*
 * Publishes one event list to every registered listener under the ITEMS key and returns true, or
 * null when the list is null.
 */
package io.unico.sdk.capture

class EventPublisher(
    private val registry: ListenerRegistry,
) : ListDispatcher<EventItem?> {
    private fun publishEvents(
        events: List<EventItem?>?,
    ): Boolean? {
        // An empty list is still published to each listener and still returns true.
        return events?.let {
            for (listener in registry.listeners()) {
                listener.publish(Key.ITEMS.value, events)
            }
            return@let true
        }
    }

    override fun dispatch(value: List<EventItem?>?): Boolean? {
        return publishEvents(value)
    }
}
