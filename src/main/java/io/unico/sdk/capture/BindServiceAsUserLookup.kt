package io.unico.sdk.capture

/** Makes the [bindServiceAsUser] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object BindServiceAsUserLookup : () -> bindServiceAsUser {
    override fun invoke(): bindServiceAsUser {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : bindServiceAsUser {}
    }
}
