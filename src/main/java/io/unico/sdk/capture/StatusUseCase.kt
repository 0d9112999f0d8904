package io.unico.sdk.capture

/** A use case that answers a status for its input. */
fun interface StatusUseCase {
    fun execute(input: Any?): Any?
}
