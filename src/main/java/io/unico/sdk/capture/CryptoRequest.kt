package io.unico.sdk.capture

import android.util.Base64

/** Content that a [RequestEncoder] encrypts or encodes; [parameter] holds the Base64 flags. */
class CryptoRequest(private val content: String?, private val parameter: Int = Base64.NO_WRAP) {
    fun content(): String? = content

    fun parameter(): Int = parameter
}
