package io.unico.sdk.capture

import kotlin.reflect.KClass

object ServiceLocator {
    private val instances: MutableMap<KClass<*>, Lazy<Any>> = mutableMapOf()

    @JvmStatic
    fun <T : Any> provide(type: KClass<T>, initializer: () -> T) {
        instances[type] = lazy(initializer)
    }

    @JvmStatic
    fun <T : Any> resolve(type: KClass<T>): Any? {
        return instances[type]?.value
    }

    @JvmStatic
    fun loadModules(providers: List<LocatorModule>) {
        providers.forEach { it.register() }
    }
}
