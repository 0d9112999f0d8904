package hash

import org.bouncycastle.crypto.Digest
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Test

class DigestTest {
    private fun hex(digest: Digest, text: String): String {
        val input = text.toByteArray()
        digest.update(input, 0, input.size)
        val out = ByteArray(digest.digestSize)
        digest.doFinal(out, 0)
        return Hex.toHexString(out)
    }

    @Test
    fun sha1MatchesFipsVectors() {
        val digest = Sha1Digest()
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(digest, "abc"))
        // 56 bytes: the length no longer fits the first block, so a second block carries it.
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
            hex(digest, "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"))
    }

    @Test
    fun sha384AndSha512MatchFipsVectors() {
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed" +
            "8086072ba1e7cc2358baeca134c825a7", hex(Sha384Digest(), "abc"))
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a" +
            "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hex(Sha512Digest(), "abc"))
    }

    @Test
    fun shakeMatchesFipsVectors() {
        assertEquals("7f9c2ba4e88f827d616045507605853e", hex(ShakeDigest(), ""))
        assertEquals("46b9dd2b0ba88d13233b3feb743eeb243fcd52ea62b81b82b50c27646ed5762f",
            hex(ShakeDigest(256), ""))
    }

    @Test(expected = IllegalArgumentException::class)
    fun shakeRefusesOtherLengths() {
        ShakeDigest(512)
    }
}
