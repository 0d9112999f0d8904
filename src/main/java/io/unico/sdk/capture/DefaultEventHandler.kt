package io.unico.sdk.capture

/** The [EventHandler] that [EventProviderLambda] builds over the registered [EventSource]; the events carry nothing to act on. */
class DefaultEventHandler(private val source: EventSource) : EventHandler {
    override fun onPrimaryEvent(event: PrimaryEvent) = Unit

    override fun onSecondaryEvent(event: SecondaryEvent) = Unit
}
