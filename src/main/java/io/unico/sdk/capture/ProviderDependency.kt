package io.unico.sdk.capture

/** A dependency that a [DefaultResultProvider] is made with; its callers use no member of it. */
interface ProviderDependency
