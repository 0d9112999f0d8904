package xd

import codec.TextCodec

object Base64Codec {
    fun encode(bytes: ByteArray): String = TextCodec.encode(bytes)
}
