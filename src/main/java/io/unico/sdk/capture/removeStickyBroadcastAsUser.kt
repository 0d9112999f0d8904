package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [AssetsSupplier]; its callers use no member of it. */
interface removeStickyBroadcastAsUser
