package io.unico.sdk.capture

/** Where a [DefaultResultProvider] loads its result from. */
fun interface ResultSource {
    fun loadResult(): ProvidedResult
}
