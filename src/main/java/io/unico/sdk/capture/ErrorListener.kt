package io.unico.sdk.capture

/** Is told of each error that is reported. */
fun interface ErrorListener {
    fun onError(report: ErrorReport)
}
