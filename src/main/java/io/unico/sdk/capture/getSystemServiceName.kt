package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [ServiceNameSupplier]; its callers use no member of it. */
interface getSystemServiceName
