package io.unico.sdk.capture

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.MACSigner

internal abstract class TokenBuilder {
  companion object {
    /**
     * Builds a token from [options] using [key].
     *
     * @return The serialized token, or null if any step throws.
     */
    @JvmStatic fun build(key: String, options: Map<String, Any>): String? {
      try {
        val token = JWSObject(
            JWSHeader(JWSAlgorithm.HS256),
            Payload(options)
        )
        token.sign(MACSigner(key))
        return token.serialize()
      } catch (e: Exception) {
        return null
      }
    }
  }
}
