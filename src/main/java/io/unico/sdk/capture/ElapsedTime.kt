package io.unico.sdk.capture

/** A capture's elapsed time. */
class ElapsedTime(private val value: Long) {
    fun value(): Long = value
}
