package io.unico.sdk.capture

/** The result that a [ProvidedResultProvider] gives; its callers use no member of it. */
interface ProvidedResult
