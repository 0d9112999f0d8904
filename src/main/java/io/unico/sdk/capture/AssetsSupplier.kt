package io.unico.sdk.capture

/** Makes the [removeStickyBroadcastAsUser] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object AssetsSupplier : () -> removeStickyBroadcastAsUser {
    override fun invoke(): removeStickyBroadcastAsUser {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : removeStickyBroadcastAsUser {}
    }
}
