/*
 * Sends a non-null state to every registered observer under the STATE_CHANGED key and returns
 * true; a null state notifies no one and yields null.
 */
package io.unico.sdk.capture

class StateBroadcaster(
    private val registry: ObserverRegistry
) : StateHandler {
    override fun handle(value: EventState?): Boolean? {
        return value?.let {
            registry.observers().forEach { observer ->
                observer.onState(
                    EventType.STATE_CHANGED.key(),
                    it
                )
            }
            true
        }
    }

}
