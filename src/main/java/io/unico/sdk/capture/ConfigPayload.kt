package io.unico.sdk.capture

/** A configuration that the core's server sends, as Gson reads it. */
interface ConfigPayload
