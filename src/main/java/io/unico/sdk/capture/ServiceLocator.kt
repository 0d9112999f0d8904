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

    // The names other callers use for the same registry; a named or scoped entry is kept under its type and name.

    @JvmStatic fun <T : Any> get(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> find(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> findListener(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> findInstance(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> findService(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> getService(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> lookup(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> getOrNull(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> registerSingle(type: KClass<T>, initializer: () -> T) = provide(type, initializer)
    @JvmStatic fun <T : Any> onErrorAcessoBio(type: KClass<T>, factory: () -> T) = registerFactory(type, factory)
    @JvmStatic fun <T : Any> AcessoBioListener(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun <T : Any> getSession(type: KClass<T>): Any? = resolve(type)

    private val named: MutableMap<Pair<KClass<*>, String?>, () -> Any> = mutableMapOf()

    @JvmStatic
    fun <T : Any> registerNamed(name: String?, type: KClass<T>, factory: () -> T) {
        named[type to name] = factory
    }

    @JvmStatic
    fun <T : Any> registerScoped(scope: String?, type: KClass<T>, factory: () -> T) = registerNamed(scope, type, factory)

    @JvmStatic fun <T : Any> getNamed(type: KClass<T>, name: String?): Any? = named[type to name]?.invoke()
    @JvmStatic fun <T : Any> getScoped(type: KClass<T>, scope: String?): Any? = getNamed(type, scope)
    @JvmStatic fun <T : Any> lookup(type: KClass<T>, name: String?): Any? = getNamed(type, name)
    @JvmStatic fun <T : Any> find(type: KClass<T>, name: String?): Any? = getNamed(type, name)
    @JvmStatic fun <T : Any> getOrNull(type: KClass<T>, qualifier: String?): Any? = getNamed(type, qualifier)

    @JvmStatic
    fun loadModules(providers: List<Module>) {
        providers.forEach { it.inject() }
    }

    // The injection modules' names for the same registry (focusSearch, requireViewById): register, register once, get, load.
    @JvmStatic fun <T : Any> onUserClosedCameraManually(type: KClass<T>, initializer: () -> T) = provide(type, initializer)
    @JvmStatic fun <T : Any> onSystemClosedCameraTimeoutSession(type: KClass<T>): Any? = resolve(type)
    @JvmStatic fun onUserClosedCameraManually(modules: List<Module>) = loadModules(modules)

    // The capture module loader's static dispatch: registers each instance that it is handed under its class.
    @JvmStatic fun dispatch(args: Array<Any>, salt: Int, negatedSalt: Int, seed: Int) = args.forEach { a -> instances[a::class] = { a } }

    // CaptureDependencies' names for the same registry: bind registers once, provideNamed under a name, register(list) loads.
    @JvmStatic fun <T : Any> bind(type: KClass<T>, initializer: () -> T) = provide(type, initializer)
    @JvmStatic fun <T : Any> provideNamed(name: String?, type: KClass<T>, factory: () -> T) = registerNamed(name, type, factory)
    @JvmStatic fun register(modules: List<Module>) = loadModules(modules)
}
