package io.unico.sdk.capture

/** A handle on a service that the service locator holds. */
open class ServiceHandle(val service: Any)
