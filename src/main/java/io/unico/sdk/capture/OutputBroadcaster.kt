/*
 * Forwards a handled result output to every registered listener under the output event key,
 * returning true once done.
 */
package io.unico.sdk.capture

class OutputBroadcaster(private val broadcast: ListenerRegistry) : OutputHandler {
    override fun handle(value: Any?): Any? = notifyListeners(value as ResultOutput?)

    /**
     * Null input skips notification and returns null; a value of another type makes the cast
     * throw.
     */
    private fun notifyListeners(result: ResultOutput?): Boolean? =
        result?.let {
            broadcast.listeners().forEach { listener ->
                listener.onEvent(
                    EventType.OUTPUT.key(),
                    result
                )
            }
            true
        }

}
