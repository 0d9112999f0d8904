package io.unico.sdk.capture

/** Content of a kind and a format, as [PayloadHandler] handles it. */
class Payload(private val kind: Kind, private val format: Format, private val content: Any?) {
    enum class Kind { STANDARD }

    enum class Format { MAP }

    fun kind(): Kind = kind

    fun format(): Format = format

    fun content(): Any? = content
}
