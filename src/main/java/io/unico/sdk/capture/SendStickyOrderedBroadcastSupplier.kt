package io.unico.sdk.capture

/** Makes the [sendStickyOrderedBroadcast] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object SendStickyOrderedBroadcastSupplier : () -> sendStickyOrderedBroadcast {
    override fun invoke(): sendStickyOrderedBroadcast {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : sendStickyOrderedBroadcast {}
    }
}
