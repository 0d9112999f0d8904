package io.unico.sdk.capture

import android.util.Base64

/**
 * Perform base64 encoding in the input parameter [bytes].
 * It is using the flag Base64.NO_WRAP (no line breaks).
 *
 * @param bytes ByteArray to encode
 * @return The Base64 encoded String
 */
fun encodeBase64(bytes: ByteArray): String =
    Base64.encodeToString(bytes, Base64.NO_WRAP)
