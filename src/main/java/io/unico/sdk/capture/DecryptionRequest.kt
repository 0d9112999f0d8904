package io.unico.sdk.capture

class DecryptionRequest(val value: String, val mode: CipherMode)
