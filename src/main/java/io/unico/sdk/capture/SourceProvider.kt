package io.unico.sdk.capture

/** Gives the source of a capture component. */
interface SourceProvider
