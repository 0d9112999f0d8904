/*
 * Sends a non-null message to every observer in the registry under the MESSAGE_RECEIVED key and
 * returns true; a null message notifies no one and yields null.
 */
package io.unico.sdk.capture

class MessageBroadcaster(
    private val registry: ObserverRegistry
) : MessageHandler {
    override fun handle(value: String?): Boolean? {
        return value?.let {
            registry.observers().forEach { observer ->
                observer.onMessage(
                    EventType.MESSAGE_RECEIVED.key(),
                    it
                )
            }
            true
        }
    }

}
