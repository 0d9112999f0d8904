package io.unico.sdk.capture

/** Keeps the value that a [DefaultValueLoader] loaded. */
fun interface ValueSink {
    fun save(value: Any?)
}
