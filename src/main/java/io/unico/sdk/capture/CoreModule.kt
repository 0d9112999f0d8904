package io.unico.sdk.capture

/** Registers the core's feature flags. */
class CoreModule : Module {
    companion object {
        @JvmStatic
        fun create(): Module = CoreModule()
    }

    override fun inject() {
        ServiceLocator.registerSingleton(FeatureFlags::class) { FeatureFlags() }
    }
}
