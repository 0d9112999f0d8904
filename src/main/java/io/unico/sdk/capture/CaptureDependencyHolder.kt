package io.unico.sdk.capture

/** Holds the [CaptureDependency] that the loader's graph resolved. */
class CaptureDependencyHolder(val dependency: CaptureDependency)
