/*
 * SHA-384 on Bouncy Castle's LongDigest, which keeps the 64-bit state words H1 to H8 and does the
 * compression. This class supplies its own initial values and truncates the output. doFinal pads
 * through finish, writes 48 bytes and resets.
 */
package hash;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;
import org.bouncycastle.crypto.digests.LongDigest;
import org.bouncycastle.util.Memoable;
import org.bouncycastle.util.Pack;

public class Sha384Digest extends LongDigest {
    public static final String ALGORITHM_NAME = "SHA-384";

    private static final int DIGEST_LENGTH = 48;

    /**
     * Standard constructor
     */
    public Sha384Digest() {
        super();
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        super.finish();

        // Only six of the eight state words are written (6 times 8 = 48 bytes), so H7 and
        // H8 are dropped.
        Pack.longToBigEndian(H1, out, outOff);
        Pack.longToBigEndian(H2, out, outOff + 8);
        Pack.longToBigEndian(H3, out, outOff + 16);
        Pack.longToBigEndian(H4, out, outOff + 24);
        Pack.longToBigEndian(H5, out, outOff + 32);
        Pack.longToBigEndian(H6, out, outOff + 40);

        // Restores the initial values, so the object can start a new hash.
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

        /* SHA-384 initial hash value */
        H1 = -3766243637369397544l;
        H2 = 7105036623409894663l;
        H3 = -7973340178411365097l;
        H4 = 1526699215303891257l;
        H5 = 7436329637833083697l;
        H6 = -8163818279084223215l;
        H7 = -2662702644619276377l;
        H8 = 5167115440072839076l;
    }

    @Override
    protected CryptoServiceProperties cryptoServiceProperties() {
        // Reports 192 bits of security strength to the service constraints.
        return new DefaultServiceProperties(ALGORITHM_NAME, 192, null, purpose);
    }

    @Override
    public Memoable copy() {
        Sha384Digest copy = new Sha384Digest();
        // copyIn copies LongDigest's buffer, counters and H1 to H8 into the new instance.
        copy.copyIn(this);
        return copy;
    }

    @Override
    public void reset(Memoable other) {
        // other must be a Sha384Digest or the cast throws ClassCastException.
        copyIn((Sha384Digest) other);
    }

    @Override
    public byte[] getEncodedState() {
        byte[] encoded = new byte[getEncodedStateSize()];
        // populateState fills the array with the buffered bytes, counters and state words in
        // LongDigest's layout.
        populateState(encoded);
        return encoded;
    }

    @Override
    public String getAlgorithmName() {
        return ALGORITHM_NAME;
    }
}
