package io.unico.sdk.capture

/** The [Dependency] that is registered with the service locator. */
interface RegisteredDependency : Dependency
