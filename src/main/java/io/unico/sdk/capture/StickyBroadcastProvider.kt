package io.unico.sdk.capture

/** Makes the [sendStickyBroadcast] that [getAssets] registers, once the capture core's [CaptureDependency] is registered. */
internal object StickyBroadcastProvider : () -> sendStickyBroadcast {
    override fun invoke(): sendStickyBroadcast {
        ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(CaptureDependency::class.java.simpleName)
        return object : sendStickyBroadcast {}
    }
}
