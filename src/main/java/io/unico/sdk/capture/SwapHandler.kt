package io.unico.sdk.capture

/** Swaps the values of a capture component. */
interface SwapHandler
