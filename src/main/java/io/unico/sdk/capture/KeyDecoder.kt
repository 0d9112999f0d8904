/*
 * Decodes a Base64 key string into raw bytes through Base64Codec.
 */
package io.unico.sdk.capture

import codec.Base64Codec

object KeyDecoder {

    @JvmStatic
    fun decode(base64Key: String): ByteArray =
        base64Key.run { Base64Codec(this) }.toBytes()
}
