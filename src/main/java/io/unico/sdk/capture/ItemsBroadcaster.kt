/*
 * Sends a handled list of result items to every registered listener under the items event key.
 */
package io.unico.sdk.capture

class ItemsBroadcaster(private val broadcast: ListenerRegistry) :
    ItemsHandler {
    /**
     * The element type is erased at runtime, so only a non-List value fails this cast.
     */
    override fun handle(value: Any?): Any? =
        notifyListeners(value as List<ResultItem>?)

    private fun notifyListeners(results: List<ResultItem>?): Boolean? =
        results?.let {
            broadcast.listeners()
                .forEach { listener ->
                    listener.onEvent(
                        EventType.ITEMS.key(),
                        it
                    )
                }
            // true means listeners were notified, even when the registry holds none; null input
            // returns null.
            true
        }
}
