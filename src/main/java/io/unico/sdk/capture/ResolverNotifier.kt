package io.unico.sdk.capture

class ResolverNotifier(private val registry: ListenerRegistry): ResolverEventHandler {

    // Returns true once every listener has been notified, or null when there is nothing to send
    private fun notifyListeners(resolver: ResolverDecoder?): Boolean? {
        return resolver?.let {
            // If a listener throws, later listeners are skipped and the exception leaves invoke
            // instead of returning true.
            for (listener in registry.listeners()) listener.onEvent(EventKeys.RESOLVER.key(), resolver)
            true
        }
    }

    override fun invoke(value: Any?): Any? {
        return notifyListeners(value as ResolverDecoder?)
    }

}
