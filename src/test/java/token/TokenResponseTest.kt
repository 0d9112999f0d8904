package token

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class TokenResponseTest {
    private val key = ByteArray(16) { it.toByte() }

    private fun encrypt(json: String): String {
        System.setProperty("silent.aes.key", Base64.getEncoder().encodeToString(key))
        val iv = ByteArray(16) { (100 + it).toByte() }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(json.toByteArray()))
    }

    @After
    fun clear() {
        System.clearProperty("silent.aes.key")
    }

    @Test
    fun decryptsTheTokenAndItsVariableList() {
        val hash = encrypt("""{"access_token":"tok","expires":3600,"list_variables_not_collect":["imei","telephony"]}""")

        val token = TokenResponse.parseResponse(hash)

        assertEquals(TokenResponse(hash, "tok", 3600, listOf("imei", "telephony")), token)
    }

    @Test
    fun missingFieldsGiveDefaults() {
        val hash = encrypt("{}")
        assertEquals(TokenResponse(hash, "", 0, emptyList()), TokenResponse.parseResponse(hash))
    }
}
