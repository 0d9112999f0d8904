package io.unico.sdk.capture

fun interface Decryptor {
    fun decrypt(request: DecryptionRequest): String?
}
