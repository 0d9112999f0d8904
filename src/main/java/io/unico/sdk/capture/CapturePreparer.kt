package io.unico.sdk.capture

/** Prepares a capture; [PrepareFactory] makes the default one. */
interface CapturePreparer
