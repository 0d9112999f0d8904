package io.unico.sdk.capture

/** Makes the [stopService] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object BioStopSupplier : () -> stopService {
    override fun invoke(): stopService {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : stopService {}
    }
}
