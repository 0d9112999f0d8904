package io.unico.sdk.capture

import kotlin.reflect.KClass

object ServiceLocator {
    private val instances: MutableMap<KClass<*>, () -> Any> = mutableMapOf()

    /** One instance, made on first use. */
    @JvmStatic
    fun <T : Any> provide(type: KClass<T>, initializer: () -> T) {
        val instance = lazy(initializer)
        instances[type] = { instance.value }
    }

    @JvmStatic
    fun <T : Any> registerSingleton(type: KClass<T>, initializer: () -> T) = provide(type, initializer)

    /** A new instance on every resolve. */
    @JvmStatic
    fun <T : Any> registerFactory(type: KClass<T>, factory: () -> T) {
        instances[type] = factory
    }

    @JvmStatic
    fun <T : Any> register(type: KClass<T>, factory: () -> T) = registerFactory(type, factory)

    @JvmStatic
    fun <T : Any> resolve(type: KClass<T>): Any? {
        return instances[type]?.invoke()
    }

    @JvmStatic
    fun loadModules(providers: List<Module>) {
        providers.forEach { it.inject() }
    }
}
