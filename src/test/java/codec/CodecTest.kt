package codec

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class CodecTest {
    @Test
    fun textCodecOutputDecodesThroughBase64Codec() {
        val bytes = byteArrayOf(0, -1, 62, 63, 127, -128)
        val text = TextCodec.encode(bytes)
        assertEquals("AP8+P3+A", text)
        assertArrayEquals(bytes, Base64Codec(text).toBytes())
    }

    @Test
    fun textEncoderIsUrlSafeWithoutPadding() {
        val encoder = TextEncoder()
        val text = encoder.encodeFromUtf8("ação?>")
        assertEquals("YcOnw6NvPz4", text)
        assertEquals("ação?>", encoder.decodeToUtf8(text))
    }
}
