package io.unico.sdk.capture

/** An error's code and message: the callers' name for [ErrorInfo]. */
typealias ErrorCode = ErrorInfo
