package io.unico.sdk.capture

/** Registers the core's feature flags. */
class CoreModule : Module {
    override fun inject() {
        ServiceLocator.registerSingleton(FeatureFlags::class) { FeatureFlags() }
    }
}
