package io.unico.sdk.capture

/** What [NextFocusDownSupplier] supplies: [CaptureDependencies.load] fetches through it. */
interface setNextFocusForwardId {
    suspend fun fetch(): getKeepScreenOn?
}
