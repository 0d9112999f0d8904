/*
 * Decodes a URL-safe Base64 PKCS#8 private key and encrypts UTF-8 data with it under PKCS#1
 * padding, returning URL-safe Base64. Input longer than one RSA block is split into chunks. Each
 * chunk is encrypted separately and the ciphertext blocks are joined before encoding.
 */
package app.device2

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher

object RsaSigner {
    fun signData(data: String, privateKey: String?): String {
        return signWithKey(data, parsePrivateKey(privateKey))
    }

    private fun parsePrivateKey(privateKey: String?): RSAPrivateKey {
        return KeyFactory.getInstance("RSA").generatePrivate(
            PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.URL_SAFE))
        ) as RSAPrivateKey
    }

    fun signWithKey(data: String, privateKey: RSAPrivateKey): String {
        val cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding").apply {
            init(Cipher.ENCRYPT_MODE, privateKey)
        }
        return Base64.encodeToString(
            processBlocks(
                cipher,
                Cipher.ENCRYPT_MODE,
                data.toByteArray(Charset.forName("UTF-8")),
                privateKey.modulus.bitLength()
            ),
            Base64.URL_SAFE
        )
    }

    private fun processBlocks(cipher: Cipher, mode: Int, data: ByteArray, modulusBitLength: Int): ByteArray {
        // With a 2048-bit modulus the block is 256 bytes, and encryption subtracts the 11 bytes
        // that PKCS#1 padding needs, giving 245. So 600 input bytes become chunks of 245, 245 and
        // 110, which produce 768 output bytes.
        var blockSize = modulusBitLength / 8
        if (mode != Cipher.DECRYPT_MODE) {
            blockSize -= 11
        }
        val byteArrayOutputStream = ByteArrayOutputStream()
        var offset = 0
        var doFinal: ByteArray
        while (data.size > offset) {
            if (data.size - offset > blockSize) {
                doFinal = cipher.doFinal(data, offset, blockSize)
            } else {
                doFinal = cipher.doFinal(data, offset, data.size - offset)
            }
            byteArrayOutputStream.write(doFinal, 0, doFinal.size)
            // Offsets start at zero and grow by whole blocks, so rounding up to the next multiple
            // of blockSize equals adding blockSize.
            offset = (offset / blockSize + 1) * blockSize
        }
        return byteArrayOutputStream.toByteArray().also {
            byteArrayOutputStream.close()
        }
    }
}
