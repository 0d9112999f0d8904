/*
 * SHA-512 on LongDigest: it sets the eight 64-bit initial state words and, in doFinal, writes all
 * eight (8 times 8 = 64 bytes) before resetting.
 */
package hash;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;
import org.bouncycastle.crypto.digests.LongDigest;
import org.bouncycastle.util.Memoable;
import org.bouncycastle.util.Pack;

public class Sha512Digest extends LongDigest {
    public static final String ALGORITHM_NAME = "SHA-512";

    private static final int DIGEST_LENGTH = 64;

    /**
     * Standard constructor
     */
    public Sha512Digest() {
        super();
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        super.finish();

        // out needs 64 bytes from outOff, each word written big-endian.
        Pack.longToBigEndian(H1, out, outOff);
        Pack.longToBigEndian(H2, out, outOff + 8);
        Pack.longToBigEndian(H3, out, outOff + 16);
        Pack.longToBigEndian(H4, out, outOff + 24);
        Pack.longToBigEndian(H5, out, outOff + 32);
        Pack.longToBigEndian(H6, out, outOff + 40);
        Pack.longToBigEndian(H7, out, outOff + 48);
        Pack.longToBigEndian(H8, out, outOff + 56);

        // Resetting restores the initial values, so the instance can be reused.
        reset();

        return DIGEST_LENGTH;
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    @Override
    public void reset() {
        super.reset();

        /* SHA-512 initial hash value */
        H1 = 0x6a09e667f3bcc908L;
        H2 = 0xbb67ae8584caa73bL;
        H3 = 0x3c6ef372fe94f82bL;
        H4 = 0xa54ff53a5f1d36f1L;
        H5 = 0x510e527fade682d1L;
        H6 = 0x9b05688c2b3e6c1fL;
        H7 = 0x1f83d9abfb41bd6bL;
        H8 = 0x5be0cd19137e2179L;
    }

    @Override
    protected CryptoServiceProperties cryptoServiceProperties() {
        // Reports 256 bits of security strength to the service constraints.
        return new DefaultServiceProperties(ALGORITHM_NAME, 256, null, purpose);
    }

    @Override
    public Memoable copy() {
        Sha512Digest copy = new Sha512Digest();
        // copyIn brings over the buffer, counters and H1 to H8 of this digest.
        copy.copyIn(this);
        return copy;
    }

    @Override
    public void reset(Memoable other) {
        // other must be a Sha512Digest or the cast throws ClassCastException.
        copyIn((Sha512Digest) other);
    }

    @Override
    public byte[] getEncodedState() {
        byte[] encoded = new byte[getEncodedStateSize()];
        populateState(encoded);
        return encoded;
    }

    @Override
    public String getAlgorithmName() {
        return ALGORITHM_NAME;
    }
}
