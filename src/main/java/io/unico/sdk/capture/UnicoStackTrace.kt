package io.unico.sdk.capture

/** The host's error trace: it takes the errors of the liveness screen and those that its reporter hands on. */
interface UnicoStackTrace : ErrorListener {
    fun report(error: TraceableError)
}
