package io.unico.internal

import android.util.Base64

/** Reads the public keys that licences carry, in PEM or bare base64 form. */
object LiveCheckBuild {
    /** The base64 body of a key (PEM header, footer and line breaks dropped). */
    @JvmStatic
    fun normalizeKey(key: String): String =
        key.lineSequence().filterNot { it.startsWith("-----") }.joinToString("") { it.trim() }

    @JvmStatic
    fun decode(key: String): ByteArray = Base64.decode(normalizeKey(key), Base64.DEFAULT)
}
