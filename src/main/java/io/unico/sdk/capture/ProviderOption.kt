package io.unico.sdk.capture

/** An option that a [DefaultResultProvider] is made with; its callers use no member of it. */
interface ProviderOption
