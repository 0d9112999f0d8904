/*
 * Sends a handled string to every registered listener under the text event key.
 */
package io.unico.sdk.capture

class TextBroadcaster(private val broadcast: ListenerRegistry) :
    TextHandler {
    private fun notifyListeners(result: String?): Boolean? =
        result?.let {
            broadcast.listeners()
                .forEach { listener ->
                    listener.onEvent(
                        EventType.TEXT.key(),
                        it
                    )
                }
            true
        }

    /**
     * Null skips notification and yields null, a non-String value throws on the cast, and
     * otherwise the result is true.
     */
    override fun handle(value: Any?): Any? = notifyListeners(value as String?)
}
