package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [BioErrorSupplier]; its callers use no member of it. */
interface bindService
