package io.unico.sdk.capture

/** The [bindIsolatedService] that [ReflectiveStringLambda] builds over the registered [CaptureDependency]. */
class checkCallingUriPermissions(private val dependency: CaptureDependency) : bindIsolatedService
