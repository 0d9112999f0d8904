package io.unico.sdk.capture

/** The service that [StickyBroadcastSupplier] supplies. */
interface StickyBroadcastService
