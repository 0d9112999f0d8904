package io.unico.sdk.capture

/** The service that [CameraStateFactory] finds registered under a name. */
interface LocatedService
