package io.unico.sdk.capture

/** The body of a sent capture: its payload alone, or with its metadata, client information and images. */
sealed class CaptureBody

class PayloadCaptureBody(val payload: String?) : CaptureBody()

class ImagesCaptureBody(val payload: String?, val content: Content) : CaptureBody() {
    class Content(val metadata: CaptureMetadata?, val clientInfo: ClientInfo, val images: List<String>)
}
