package io.unico.sdk.capture

/** The source of face-inference timeouts. */
interface TimeoutFaceSource
