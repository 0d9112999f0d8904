package io.unico.sdk.capture

/** Makes the [bindService] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object BioErrorSupplier : () -> bindService {
    override fun invoke(): bindService {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : bindService {}
    }
}
