package io.unico.sdk.capture

/** The key and the initialisation vector that an [Encryptor] decrypts with. */
class CipherKeys(private val key: String, private val iv: String) {
    fun key(): String = key

    fun iv(): String = iv
}
