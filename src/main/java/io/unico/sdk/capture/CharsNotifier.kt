package io.unico.sdk.capture

class CharsNotifier(private val registry: ListenerRegistry): CharsEventHandler {

    // Returns true once every listener has been notified, or null when there is nothing to send
    private fun notifyListeners(attributes: CharsDecoder?): Boolean? {
        return attributes?.let {
            for (listener in registry.listeners()) listener.onEvent(EventKeys.CHARS.key(), attributes)
            true
        }
    }

    /**
     * The nullable cast passes null through, so nothing is sent; a non-null value of another type
     * throws ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        return notifyListeners(value as CharsDecoder?)
    }
}
