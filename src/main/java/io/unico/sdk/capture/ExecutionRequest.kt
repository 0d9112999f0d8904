package io.unico.sdk.capture

/** A JSON body that a [RequestExecutor] sends. */
class ExecutionRequest(val body: String)
