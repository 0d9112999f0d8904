package io.unico.sdk.capture

class StringNotifier(private val registry: ListenerRegistry): StringEventHandler {

    // Returns true once every listener has been notified, or null when there is nothing to send
    private fun notifyListeners(text: StringDecoder?): Boolean? {
        return text?.let {
            for (listener in registry.listeners()) listener.onEvent(EventKeys.STRING.key(), text)
            true
        }
    }

    /**
     * A null value notifies no one and returns null; any other non-StringDecoder value throws
     * ClassCastException here.
     */
    override fun invoke(value: Any?): Any? {
        return notifyListeners(value as StringDecoder?)
    }
}
