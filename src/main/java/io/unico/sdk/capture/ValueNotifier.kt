package io.unico.sdk.capture

class ValueNotifier(private val registry: ListenerRegistry): ValueEventHandler {

    // Returns true once every listener has been notified, or null when there is nothing to send
    private fun notifyListeners(color: ValueDecoder?): Boolean? {
        return color?.let {
            // Listeners run in the order listeners() yields them; one that throws stops the rest,
            // and true is never returned.
            for (listener in registry.listeners()) listener.onEvent(EventKeys.VALUE.key(), color)
            true
        }
    }

    override fun invoke(value: Any?): Any? {
        return notifyListeners(value as ValueDecoder?)
    }

}
