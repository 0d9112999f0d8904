package io.unico.internal

/** Encodes the licence check's flags for the native call and reads keys given in PEM form. */
object LicenseCodec {
    @JvmStatic
    fun encode(flag: Boolean): ByteArray = flag.toString().toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun decode(key: String): String = LiveCheckBuild.normalizeKey(key)
}
