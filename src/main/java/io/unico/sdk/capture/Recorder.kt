package io.unico.sdk.capture

/** Records named values. */
fun interface Recorder {
    fun record(name: String, value: Any)
}
