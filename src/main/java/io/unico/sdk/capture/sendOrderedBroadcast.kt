package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [OrderedBroadcastProvider]; its callers use no member of it. */
interface sendOrderedBroadcast
