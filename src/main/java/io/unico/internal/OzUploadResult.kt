package io.unico.internal

import java.security.GeneralSecurityException

/**
 * The sealing that [PayloadCipher.encrypt] asks for. Its cipher is named only through hidden strings
 * and held by no file, so none is chosen here: this holds no key and refuses, and the caller takes
 * its error path.
 */
internal object OzUploadResult {
    fun encrypt(config: EncryptionConfig, firstName: String, secondName: String, key: ByteArray, data: ByteArray): ByteArray {
        throw GeneralSecurityException("payload cipher not held")
    }
}
