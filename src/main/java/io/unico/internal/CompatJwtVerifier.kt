package io.unico.internal

import android.util.Base64
import java.security.Signature
import java.security.interfaces.RSAPublicKey

/** Checks the RS256 signature of a JWT without the JWT library, for devices before Android O. */
class CompatJwtVerifier {
    fun verify(token: String, publicKey: RSAPublicKey) {
        val parts = token.trim().split('.')
        require(parts.size == 3) { "A JWT has three parts" }
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initVerify(publicKey)
        signature.update("${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII))
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        if (!signature.verify(Base64.decode(parts[2], flags))) {
            throw SecurityException("The signature of the token does not match")
        }
    }
}
