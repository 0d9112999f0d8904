package io.unico.sdk.capture

/** What a [DecryptionRequest] decrypts. */
enum class CipherMode {
    HOST_KEY,
}
