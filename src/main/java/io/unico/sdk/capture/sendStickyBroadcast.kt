package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [StickyBroadcastProvider]; its callers use no member of it. */
interface sendStickyBroadcast
