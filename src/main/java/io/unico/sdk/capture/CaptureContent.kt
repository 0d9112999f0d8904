package io.unico.sdk.capture

/** A capture that a [CapturePayloadFactory] wraps: its id, its type, its content and its tags. */
interface CaptureContent {
    fun id(): String

    fun type(): String

    fun content(): String

    fun tags(): List<String>
}
