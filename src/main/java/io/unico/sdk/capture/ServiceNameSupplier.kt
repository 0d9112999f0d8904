package io.unico.sdk.capture

/** Makes the [getSystemServiceName] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object ServiceNameSupplier : () -> getSystemServiceName {
    override fun invoke(): getSystemServiceName {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : getSystemServiceName {}
    }
}
