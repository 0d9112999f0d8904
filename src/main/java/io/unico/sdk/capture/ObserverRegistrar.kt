/*
 * Adds a non-null observer to the shared registry and returns true; a null observer is ignored and
 * yields null.
 */
package io.unico.sdk.capture

class ObserverRegistrar(
    private val registry: ObserverRegistry
) : ObserverHandler {
    override fun handle(value: EventObserver?): Boolean? {
        return value?.let {
            registry.add(it)
            true
        }
    }

}
