package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [BioStopSupplier]; its callers use no member of it. */
interface stopService
