package io.unico.sdk.capture

import kd.i_2
import kd.j_2
import kd.k_2
import kd.q_2
import ld.a_2

internal abstract class TokenBuilder {
  companion object {
    /**
     * Builds a token from [options] using [key].
     *
     * @return The serialized token, or null if any step throws.
     */
    @JvmStatic fun build(key: String, options: Map<String, Any>): String? {
      try {
        val token = k_2(
            j_2(i_2.d),
            q_2(options)
        )
        token.l(a_2(key))
        return token.j()
      } catch (e: Exception) {
        return null
      }
    }
  }
}
