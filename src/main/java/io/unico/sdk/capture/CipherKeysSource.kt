package io.unico.sdk.capture

/** Loads the [CipherKeys] that a [StringCipher] encrypts with. */
fun interface CipherKeysSource {
    fun loadPressed(): CipherKeys
}
