package io.unico.sdk.capture

/** The primary source of a scoped repository. */
interface PrimarySource
