package io.unico.sdk.capture

interface Encryptor {
    fun decrypt(data: ByteArray, mode: DecryptionMode?, keys: CipherKeys?): String?

    fun encrypt(text: String, key: String?, iv: String?): String?

    fun encrypt(request: EncryptRequest): String? = encrypt(request.text, request.key, request.iv)
}
