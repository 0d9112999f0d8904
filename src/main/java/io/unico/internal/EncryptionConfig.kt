package io.unico.internal

/** The settings that [PayloadCipher] seals with; [DEFAULT] is the one it uses. No file tells more of it. */
class EncryptionConfig private constructor() {
    companion object {
        @JvmField
        val DEFAULT = EncryptionConfig()
    }
}
