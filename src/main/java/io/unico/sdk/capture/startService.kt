package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [StartServiceSupplier]; its callers use no member of it. */
interface startService
