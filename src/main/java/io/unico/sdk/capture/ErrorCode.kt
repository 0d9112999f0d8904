package io.unico.sdk.capture

/** The code of an error and its description. */
data class ErrorCode(val code: String, val message: String)
