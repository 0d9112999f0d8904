package io.unico.sdk.capture

/** The body of a capture submission: the capture types that it asks for. */
class Document(private val types: List<String>)
