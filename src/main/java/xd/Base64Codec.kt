package xd

import codec.TextCodec

object Base64Codec {
    fun encode(bytes: ByteArray): String = TextCodec.encode(bytes)
}

/**
 * A text whose b() is the Base64 of its UTF-8 bytes.
 */
class a_2(private val text: String) {
    fun b(): String = Base64Codec.encode(text.toByteArray(Charsets.UTF_8))
}
