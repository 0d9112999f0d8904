package io.unico.sdk.capture

/** The media type of a request body. */
enum class ContentType(private val value: String) {
    JSON("application/json");

    fun value(): String = value
}
