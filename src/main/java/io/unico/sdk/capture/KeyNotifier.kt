package io.unico.sdk.capture

class KeyNotifier(private val registry: ListenerRegistry): KeyEventHandler {

    // Returns true once every listener has been notified, or null when there is nothing to send
    private fun notifyListeners(loader: KeyDecoder?): Boolean? {
        return loader?.let {
            for (listener in registry.listeners()) listener.onEvent(EventKeys.KEY.key(), loader)
            true
        }
    }

    /**
     * Null returns null without notifying anyone; a non-null value that is not a KeyDecoder throws
     * ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        return notifyListeners(value as KeyDecoder?)
    }
}
