/*
 * Encodes strings as Base64 on one line, because NO_WRAP keeps line breaks out of the output.
 */
@file:JvmName("Base64Encoder")

package io.unico.sdk.capture

import android.util.Base64

fun String.encodeBase64(): String {
    return Base64.encodeToString(toByteArray(), Base64.NO_WRAP)
}

fun encode(authStr: String): String {
    return Base64.encodeToString(authStr.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
