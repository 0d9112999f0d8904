package io.unico.sdk.capture

/** An exception to report, with where it was raised. */
data class TraceableError(val exception: Exception, val origin: StackTraceOrigin)
