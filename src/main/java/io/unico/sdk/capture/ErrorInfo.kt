package io.unico.sdk.capture

/** What went wrong: a kind of error and, where known, its message. */
class ErrorInfo @JvmOverloads constructor(val type: String = "", val message: String? = null)
