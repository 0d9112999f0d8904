/*
 * Registers one lazily built, insertion-ordered map-backed listener registry.
 */
package io.unico.sdk.capture

object ListenerModule : LocatorModule {
    override fun inject() {
        ServiceLocator.provide(ListenerRegistry::class) { MapListenerRegistry(LinkedHashMap()) }
    }
}
