package io.unico.sdk.capture

/** Makes the [SurfaceTextureListenerSource] that [CaptureDependencies] registers. */
internal object SurfaceTextureListenerProvider : () -> SurfaceTextureListenerSource {
    override fun invoke(): SurfaceTextureListenerSource = object : SurfaceTextureListenerSource {}
}
