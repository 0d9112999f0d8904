package io.unico.sdk.capture

import android.util.Base64

import kotlin.text.charsets.c_2

object Base64Encoder {

    @JvmStatic
    fun encode(authStr: String): String {
        return Base64.encodeToString(authStr.toByteArray(c_2.b), Base64.NO_WRAP)
    }
}
