/*
 * Serializes a value to JSON with Gson, encrypts it through the given Encryptor and wraps the
 * result in an EncryptedPayload.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

class PayloadEncryptor(
    private val security: Encryptor
) {
    fun toEncryptedPayload(value: Any): Any {
        val json = Gson().toJson(value)
                        val encryptedJson = security.encrypt(EncryptRequest(json)) ?: ""
                        return  EncryptedPayload(encryptedJson)
    }

}
