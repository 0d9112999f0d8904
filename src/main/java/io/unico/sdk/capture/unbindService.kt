package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [UnbindServiceSupplier]; its callers use no member of it. */
interface unbindService
