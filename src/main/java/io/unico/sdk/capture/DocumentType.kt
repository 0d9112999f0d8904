package io.unico.sdk.capture

/** A timeout that a capture screen starts and cancels; [TimeoutTimer] is the one the screens use. */
interface DocumentType {
    fun startTimeout(timeoutMillis: Long)

    fun cancelTimeout()
}
