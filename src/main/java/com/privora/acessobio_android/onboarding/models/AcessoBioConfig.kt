package com.privora.acessobio_android.onboarding.models

import io.unico.sdk.capture.CipherMode
import io.unico.sdk.capture.DecryptionRequest
import io.unico.sdk.capture.Decryptor

data class AcessoBioConfig(
    val projectNumber: String,
    val projectId: String,
    val mobileSdkAppId: String,
    val bundleIdentifier: String,
    val hostInfo: String,
    val hostKey: String,
) {
    private fun decryptHostKey(observable: Decryptor) = observable.decrypt(
        DecryptionRequest(
            this.hostKey,
            CipherMode.HOST_KEY
        )
    )

    // True only when every one of these fields is empty.
    private fun hasEmptyField(): Boolean {
        return listOf(
            this@AcessoBioConfig.projectNumber.isEmpty(),
            this@AcessoBioConfig.projectId.isEmpty(),
            this@AcessoBioConfig.mobileSdkAppId.isEmpty(),
            this@AcessoBioConfig.hostInfo.isEmpty(),
        ).firstOrNull { value -> !value } ?: true
    }

    /**
     * Returns the decrypted [hostKey], or the stored [hostKey] as is when all other fields are empty.
     */
    fun getDecryptedHostKey(notificationCenter: Decryptor): String? {
        return if (!hasEmptyField()) {
            decryptHostKey(notificationCenter)
        } else {
            hostKey
        }
    }
}
