package io.unico.sdk.capture

/** A payload that [PayloadEncryptor] encrypted. */
class EncryptedPayload(val encrypted: String)
