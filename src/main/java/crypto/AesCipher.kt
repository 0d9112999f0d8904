package crypto

import codec.Base64Codec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with the key that the "silent.aes.key" setting holds in Base64. The
 * encrypted text is the Base64 of the 16-byte IV followed by the ciphertext.
 */
object AesCipher {
    fun decrypt(text: String): String {
        val key = Base64Codec(System.getProperty("silent.aes.key") ?: "").toBytes()
        val data = Base64Codec(text).toBytes()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, 16))
        return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
    }
}
