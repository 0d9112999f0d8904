package io.unico.sdk.capture

/** The keys under which the notifiers send decoded values. */
enum class EventKeys {
    KEY, RESOLVER, VALUE, STRING, CHARS, TEXT;

    fun key(): String = name
}
