package io.unico.sdk.capture

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Encrypts request content with AES-GCM under the key and IV that [SecureRequestEncoder] draws. */
class PayloadCipher {
    /** The Base64 of [content] encrypted under [key] (32 characters) and [iv] (12 characters). */
    fun encrypt(content: String?, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            GCMParameterSpec(128, iv.toByteArray(Charsets.UTF_8))
        )
        return Base64.encodeToString(cipher.doFinal((content ?: "").toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** The Base64 of [bytes], with the flags that [parameter] gives. */
    fun encode(bytes: ByteArray, parameter: Int): String? = Base64.encodeToString(bytes, parameter)
}
