package io.unico.sdk.capture

/** Encrypts a text and decrypts bytes, as [StringCipher] does. */
interface CipherApi {
    fun encrypt(plain: String): String?

    fun decrypt(enc: ByteArray, mode: CipherMode?): String?
}
