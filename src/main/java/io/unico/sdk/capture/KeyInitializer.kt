package io.unico.sdk.capture

/** Initialises the keys of a capture component. */
interface KeyInitializer
