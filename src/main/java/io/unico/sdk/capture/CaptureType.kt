package io.unico.sdk.capture

/** The types of capture that a [Document] request names; the first commit names no value. */
enum class CaptureType(private val value: String) {
    ;

    fun value(): String = value
}
