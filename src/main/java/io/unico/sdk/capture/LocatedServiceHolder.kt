package io.unico.sdk.capture

/** Holds the [LocatedService] that [CameraStateFactory] found. */
class LocatedServiceHolder(val service: LocatedService)
