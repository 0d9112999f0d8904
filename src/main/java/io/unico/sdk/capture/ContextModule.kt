package io.unico.sdk.capture

import android.content.Context

/** Registers the host's context, and this module as the holder of it. */
class ContextModule(val context: Context) : DependencyModule {
    override fun inject() {
        ServiceLocator.register(ContextHolder::class, ContextFactory)
        ServiceLocator.registerSingleton(ContextModule::class) { this }
    }
}
