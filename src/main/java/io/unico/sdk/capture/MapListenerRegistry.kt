package io.unico.sdk.capture

/** A [ListenerRegistry] over a map of listeners by name, in the map's order. */
class MapListenerRegistry(
    private val listeners: MutableMap<String, ListenerRegistry.Listener>
) : ListenerRegistry {
    override fun listeners(): Collection<ListenerRegistry.Listener> = listeners.values
}
