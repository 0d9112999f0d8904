package io.unico.sdk.capture

/** Why the processing of a face scan session stopped. */
class ProcessingError(val message: String?)
