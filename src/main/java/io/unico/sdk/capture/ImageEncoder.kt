package io.unico.sdk.capture

import android.util.Base64
import com.google.gson.JsonObject
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * Seals a capture for the back end: the payload is encrypted with a fresh AES-256-GCM key, and the
 * key with the server's RSA public key (OAEP, SHA-256). The result is the Base64 of a JSON envelope
 * that also carries the session's token.
 */
class ImageEncoder {
    fun encrypt(payload: JsonObject, session: AuthSession): String {
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        val data = cipher.doFinal(payload.toString().toByteArray(Charsets.UTF_8))
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(session.publicKey, Base64.NO_WRAP)))
        val wrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        wrap.init(Cipher.ENCRYPT_MODE, publicKey)
        val envelope = JsonObject().apply {
            addProperty("token", session.token)
            addProperty("key", encode(wrap.doFinal(key.encoded)))
            addProperty("iv", encode(iv))
            addProperty("data", encode(data))
        }
        return encode(envelope.toString().toByteArray(Charsets.UTF_8))
    }

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
