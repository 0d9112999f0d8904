package io.unico.sdk.capture

/** A part of a request's URL, named [key], that the client fills with [value]. */
class PathParameter(private val key: String, private val value: String) {
    fun key(): String = key

    fun value(): String = value
}
