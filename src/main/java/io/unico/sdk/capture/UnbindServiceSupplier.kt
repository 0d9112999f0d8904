package io.unico.sdk.capture

/** Makes the [unbindService] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object UnbindServiceSupplier : () -> unbindService {
    override fun invoke(): unbindService {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : unbindService {}
    }
}
