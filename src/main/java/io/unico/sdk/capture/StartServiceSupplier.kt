package io.unico.sdk.capture

/** Makes the [startService] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object StartServiceSupplier : () -> startService {
    override fun invoke(): startService {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : startService {}
    }
}
