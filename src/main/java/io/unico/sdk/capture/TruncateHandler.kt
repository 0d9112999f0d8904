package io.unico.sdk.capture

/** Truncates the values of a capture component. */
interface TruncateHandler
