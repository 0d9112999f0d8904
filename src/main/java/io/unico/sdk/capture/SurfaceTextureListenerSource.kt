package io.unico.sdk.capture

/** A part that [CaptureDependencies] registers; its callers use no member of it. */
interface SurfaceTextureListenerSource
