package io.unico.sdk.capture

/** Where a reported error was raised: its source and the context around it. */
data class StackTraceOrigin(val source: String, val context: String)
