package io.unico.internal

/** The error body that the liveness server sends with a failed request. */
internal class ErrorBody(private val code: Int?, private val message: String?) {
    fun code(): Int? = code

    fun message(): String? = message
}
