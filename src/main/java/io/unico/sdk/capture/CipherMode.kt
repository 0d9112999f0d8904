package io.unico.sdk.capture

/** What a [DecryptionRequest] or a [StringCipher] decrypts. */
enum class CipherMode {
    HOST_KEY,
    PRIMARY,
    SECONDARY;

    /** The key of this mode: no file holds one, so it refuses. */
    fun key(): ByteArray = throw UnsupportedOperationException("No key is held for $name")
}
