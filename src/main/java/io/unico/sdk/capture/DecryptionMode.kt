package io.unico.sdk.capture

/** How an [Encryptor] decrypts. */
class DecryptionMode
