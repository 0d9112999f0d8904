/*
 * SHA-1 digest on Bouncy Castle's GeneralDigest, which buffers input and hands each 4-byte word to
 * processWord, then pads in finish and calls processLength and processBlock. Words gather
 * big-endian in schedule[0..15], and a full block of 16 runs processBlock at once. processBlock
 * expands the block to 80 words, runs 80 steps over five working variables and adds them into
 * state0 to state4. doFinal writes 20 bytes and resets, so the instance can hash again afterwards.
 */
package hash;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.util.Memoable;
import org.bouncycastle.util.Pack;

/**
 * SHA-1 message digest.
 */
public class Sha1Digest extends GeneralDigest {
    public static final String ALGORITHM_NAME = "SHA-1";

    private static final int DIGEST_LENGTH = 20;

    /**
     * The 32-bit chaining values; Java's wrapping int addition gives the modulo 2^32 sums the
     * algorithm needs.
     */
    public int state0, state1, state2, state3, state4;

    // Number of words currently held in the schedule
    public int wordIndex;

    // Word buffer for processing
    public int[] schedule = new int[80];

    public Sha1Digest() {
        reset();
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        finish();

        // out needs 20 bytes from outOff, filled big-endian with state0 to state4 in order.
        Pack.intToBigEndian(state0, out, outOff);
        Pack.intToBigEndian(state1, out, outOff + 4);
        Pack.intToBigEndian(state2, out, outOff + 8);
        Pack.intToBigEndian(state3, out, outOff + 12);
        Pack.intToBigEndian(state4, out, outOff + 16);

        reset();

        return DIGEST_LENGTH;
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    @Override
    public void processBlock() {
        // Message Schedule
        for (int t = 16; t < 80; ++t) {
            // Each new word is the XOR of the words 3, 8, 14 and 16 back, rotated left 1 bit; w <<
            // 1 | w >>> 31 is that 32-bit rotation.
            int w = schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16];
            schedule[t] = w << 1 | w >>> 31;
        }

        // Main Computation
        int a = state0;
        int b = state1;
        int c = state2;
        int d = state3;
        int e = state4;

        // i walks schedule[0..79] across four groups of 20 steps. Each pass does 5 steps and
        // rotates the roles of a to e, so the variables are back in place after each pass. Each
        // step adds a rotate-left-5 and rotates another variable left by 30.
        int i = 0;
        // Steps 0 to 19 use choose with the first round constant.
        for (int j = 0; j < 4; ++j) {
            e += (a << 5 | a >>> 27) + choose(b, c, d) + schedule[i++] + 0x5A827999;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + choose(a, b, c) + schedule[i++] + 0x5A827999;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + choose(e, a, b) + schedule[i++] + 0x5A827999;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + choose(d, e, a) + schedule[i++] + 0x5A827999;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + choose(c, d, e) + schedule[i++] + 0x5A827999;
            c = c << 30 | c >>> 2;
        }
        // Steps 20 to 39 use parity.
        for (int j = 0; j < 4; ++j) {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[i++] + 0x6ED9EBA1;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[i++] + 0x6ED9EBA1;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[i++] + 0x6ED9EBA1;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[i++] + 0x6ED9EBA1;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[i++] + 0x6ED9EBA1;
            c = c << 30 | c >>> 2;
        }
        // Steps 40 to 59 use majority. Subtracting a positive literal equals adding the constant's
        // 32-bit two's-complement value.
        for (int j = 0; j < 4; ++j) {
            e += (a << 5 | a >>> 27) + majority(b, c, d) + schedule[i++] - 0x70E44324;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + majority(a, b, c) + schedule[i++] - 0x70E44324;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + majority(e, a, b) + schedule[i++] - 0x70E44324;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + majority(d, e, a) + schedule[i++] - 0x70E44324;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + majority(c, d, e) + schedule[i++] - 0x70E44324;
            c = c << 30 | c >>> 2;
        }
        // Steps 60 to 79 use parity again; j <= 3 gives the same four passes as j < 4.
        for (int j = 0; j <= 3; ++j) {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[i++] - 0x359D3E2A;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[i++] - 0x359D3E2A;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[i++] - 0x359D3E2A;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[i++] - 0x359D3E2A;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[i++] - 0x359D3E2A;
            c = c << 30 | c >>> 2;
        }

        // Adds the working variables into the chaining state that carries over to the next block.
        state0 += a;
        state1 += b;
        state2 += c;
        state3 += d;
        state4 += e;

        // Reset state
        wordIndex = 0;
        // Only words 0 to 15 are cleared, because the next expansion rewrites words 16 to 79 in
        // full.
        for (int j = 0; j < 16; ++j) {
            schedule[j] = 0;
        }
    }

    @Override
    public String getAlgorithmName() {
        return ALGORITHM_NAME;
    }

    @Override
    public void processLength(long bitLength) {
        // If word 15 is already taken, the length words 14 and 15 would not fit, so this block is
        // processed first and the length goes into a fresh zeroed block.
        if (wordIndex > 14) {
            processBlock();
        }

        // The 64-bit bit count is split big-endian into the last two words of the block.
        schedule[14] = (int) (bitLength >>> 32);
        schedule[15] = (int) bitLength;
    }

    @Override
    public void processWord(byte[] in, int off) {
        // The first byte needs no mask, because shifting left by 24 discards its sign-extension
        // bits.
        int n = in[off] << 24;
        n |= (in[++off] & 0xff) << 16;
        n |= (in[++off] & 0xff) << 8;
        n |= (in[++off] & 0xff);
        schedule[wordIndex] = n;

        // A full block of 16 words is processed right away
        if (++wordIndex == 16) {
            processBlock();
        }
    }

    @Override
    public void reset() {
        super.reset();

        // Restores the initial chaining values; the loop below empties all 80 schedule words.
        state0 = 1732584193;
        state1 = (int) 0xEFCDAB89;
        state2 = (int) 0x98BADCFE;
        state3 = 0x10325476;
        state4 = (int) 0xC3D2E1F0;
        wordIndex = 0;

        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    @Override
    protected CryptoServiceProperties cryptoServiceProperties() {
        // Reports 80 bits of security strength with the configured purpose to Bouncy Castle's
        // service constraints.
        return new DefaultServiceProperties(ALGORITHM_NAME, 80, null, purpose);
    }

    @Override
    public Memoable copy() {
        // reset(this) copies the buffered bytes, byte count, chaining values, word index and
        // schedule into the new instance.
        Sha1Digest copy = new Sha1Digest();
        copy.reset(this);
        return copy;
    }

    @Override
    public void reset(Memoable other) {
        // other must be a Sha1Digest or the cast throws ClassCastException; copyIn copies
        // GeneralDigest's buffer and byte count.
        Sha1Digest d = (Sha1Digest) other;
        copyIn(d);
        state0 = d.state0;
        state1 = d.state1;
        state2 = d.state2;
        state3 = d.state3;
        state4 = d.state4;
        wordIndex = d.wordIndex;
        System.arraycopy(d.schedule, 0, schedule, 0, schedule.length);
    }

    /*
     * The Ch function.
     */
    public final int choose(int x, int y, int z) {
        // Takes each bit from y where x has a 1 and from z where x has a 0.
        return (x & y) | (~x & z);
    }

    /*
     * The Maj function.
     */
    public final int majority(int x, int y, int z) {
        // Each result bit is whichever value at least two of the three inputs share.
        return (x & y) | (x & z) | (y & z);
    }

    /*
     * The Parity function.
     */
    public final int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }
}
