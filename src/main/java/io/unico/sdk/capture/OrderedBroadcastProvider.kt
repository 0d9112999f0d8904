package io.unico.sdk.capture

/** Makes the [sendOrderedBroadcast] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object OrderedBroadcastProvider : () -> sendOrderedBroadcast {
    override fun invoke(): sendOrderedBroadcast {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : sendOrderedBroadcast {}
    }
}
