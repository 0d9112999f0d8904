package io.unico.sdk.capture

import android.util.Base64

/** Encodes bytes as Base64 text on one line, as [Base64Encoder] does for strings. */
object ByteEncoder {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
