package io.unico.sdk.capture

/** Turns a request's content into what is sent: an encrypted envelope, or its plain encoding. */
interface RequestEncoder {
    fun buildEnvelope(dto: CryptoRequest): String

    fun encode(dto: CryptoRequest): String?
}
