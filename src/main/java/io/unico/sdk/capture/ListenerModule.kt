package io.unico.sdk.capture

object ListenerModule : LocatorModule {
    override fun register() {
        ServiceLocator.provide(ListenerRegistry::class) { MapListenerRegistry(LinkedHashMap()) }
    }
}
