package io.unico.sdk.capture

/**
 * A set of registrations that [ServiceLocator.loadModules] runs. The modules name this one type
 * as Module, InjectionModule, DependencyModule and LocatorModule.
 */
fun interface Module {
    fun inject()
}

typealias InjectionModule = Module
typealias DependencyModule = Module
typealias LocatorModule = Module
