package io.unico.sdk.capture

/** The server's answer that lets a face scan session go on, with the blob the session continues from. */
class NextStepResponse(val payload: Payload) {
    class Payload(private val scanResultBlob: String) {
        fun scanResultBlob() = scanResultBlob
    }
}
