package io.unico.sdk.capture

class ContextModule : DependencyModule {
    override fun inject() {
        ServiceLocator.register(ContextHolder::class, ContextFactory)
    }
}
