package io.unico.sdk.capture

/** A service that [getAssets] registers, made by [BindServiceAsUserLookup]; its callers use no member of it. */
interface bindServiceAsUser
