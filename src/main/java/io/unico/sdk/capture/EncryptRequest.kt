package io.unico.sdk.capture

/** What an [Encryptor] encrypts: a text, with its key and IV where they are not the encryptor's own. */
class EncryptRequest(val text: String, val key: String? = null, val iv: String? = null)
