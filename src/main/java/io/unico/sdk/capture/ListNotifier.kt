/*
 * Forwards a result list to each hub listener as a list-updated event.
 */
package io.unico.sdk.capture

class ListNotifier(private val broadcast: ListenerHub) : ResultHandler {
    @Suppress("UNCHECKED_CAST")
    override fun handle(result: Any?): Any? {

        return (result as List<ListItem>?)?.let {
            broadcast.listeners().forEach { listener ->
                listener.onItems(EventType.LIST_UPDATED.code(), it)
            }

            // Yields true after notifying; null input notifies nobody and returns null.
            true
        }
    }
}
