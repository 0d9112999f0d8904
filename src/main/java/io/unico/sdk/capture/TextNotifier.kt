package io.unico.sdk.capture

class TextNotifier(private val registry: ListenerRegistry): TextEventHandler {

    // Returns true once every listener has been notified, or null when there is nothing to send
    private fun notifyListeners(drawable: TextDecoder?): Boolean? {
        return drawable?.let {
            for (listener in registry.listeners()) listener.onEvent(EventKeys.TEXT.key(), drawable)
            true
        }
    }

    /**
     * Null returns null and sends no event; any non-null value that is not a TextDecoder throws
     * ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        return notifyListeners(value as TextDecoder?)
    }
}
