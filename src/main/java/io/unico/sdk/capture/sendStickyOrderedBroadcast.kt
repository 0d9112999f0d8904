package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [SendStickyOrderedBroadcastSupplier]; its callers use no member of it. */
interface sendStickyOrderedBroadcast
