/*
 * Casts each handled value to a nullable Boolean and sends it to every registered listener under
 * the flag event key.
 */
package io.unico.sdk.capture

class FlagBroadcaster(private val broadcast: ListenerRegistry) : FlagHandler {
    /**
     * A non-Boolean value makes the cast throw; null skips notification and yields null.
     */
    override fun handle(value: Any?): Any? = notifyListeners(value as Boolean?)

    private fun notifyListeners(result: Boolean?): Boolean? =
        result?.let {
            broadcast.listeners().forEach { listener ->
                listener.onEvent(
                    EventType.FLAG.key(),
                    it
                )
            }
            true
        }
}
