package io.unico.internal

/** Encodes the licence check's flags for the native call and reads keys given in PEM form. */
object LicenseCodec {
    @JvmStatic
    fun encode(flag: Boolean): ByteArray = flag.toString().toByteArray(Charsets.UTF_8)

    /** The base64 body of a PEM key (header, footer and line breaks dropped). */
    @JvmStatic
    fun decode(key: String): String =
        key.lineSequence().filterNot { it.startsWith("-----") }.joinToString("") { it.trim() }
}
