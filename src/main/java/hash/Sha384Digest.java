package hash;

import yh.BytePacker;

/**
 * Extends LongDigest with its own starting values and a 48-byte output.
 */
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
    public int digestInto(byte[] out, int outOff) {
        super.finish();

        // Only six of the eight state words are written (6 times 8 = 48 bytes), so state6 and
        // state7 are dropped.
        BytePacker.longToBytes(state0, out, outOff);
        BytePacker.longToBytes(state1, out, outOff + 8);
        BytePacker.longToBytes(state2, out, outOff + 16);
        BytePacker.longToBytes(state3, out, outOff + 24);
        BytePacker.longToBytes(state4, out, outOff + 32);
        BytePacker.longToBytes(state5, out, outOff + 40);

        reset();

        return DIGEST_LENGTH;
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public void reset() {
        super.reset();

        /* SHA-384 initial hash value */
        state0 = -3766243637369397544l;
        state1 = 7105036623409894663l;
        state2 = -7973340178411365097l;
        state3 = 1526699215303891257l;
        state4 = 7436329637833083697l;
        state5 = -8163818279084223215l;
        state6 = -2662702644619276377l;
        state7 = 5167115440072839076l;
    }

    @Override
    public String getAlgorithmName() {
        return ALGORITHM_NAME;
    }
}
