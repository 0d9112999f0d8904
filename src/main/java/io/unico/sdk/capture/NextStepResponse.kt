package io.unico.sdk.capture

/** The server's answer that lets a face scan session go on, with the blob the session continues from. */
class NextStepResponse(val payload: Payload) {
    /** With no blob to continue from, the session reports its outcome instead of going on. */
    fun shouldRestore() = payload.scanResultBlob().isEmpty()

    class Payload(private val scanResultBlob: String) {
        fun scanResultBlob() = scanResultBlob
    }
}
