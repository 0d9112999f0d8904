package hash;

import yh.BytePacker;

/**
 * Extends LongDigest with its own starting values and an output made of all eight state words.
 */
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
    public int digestInto(byte[] out, int outOff) {
        super.finish();

        // Eight 8-byte words fill outOff to outOff+63, so out must have that room.
        BytePacker.longToBytes(state0, out, outOff);
        BytePacker.longToBytes(state1, out, outOff + 8);
        BytePacker.longToBytes(state2, out, outOff + 16);
        BytePacker.longToBytes(state3, out, outOff + 24);
        BytePacker.longToBytes(state4, out, outOff + 32);
        BytePacker.longToBytes(state5, out, outOff + 40);
        BytePacker.longToBytes(state6, out, outOff + 48);
        BytePacker.longToBytes(state7, out, outOff + 56);

        // Resetting after output leaves the object ready for a new message.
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

        /* SHA-512 initial hash value */
        state0 = 0x6a09e667f3bcc908L;
        state1 = 0xbb67ae8584caa73bL;
        state2 = 0x3c6ef372fe94f82bL;
        state3 = 0xa54ff53a5f1d36f1L;
        state4 = 0x510e527fade682d1L;
        state5 = 0x9b05688c2b3e6c1fL;
        state6 = 0x1f83d9abfb41bd6bL;
        state7 = 0x5be0cd19137e2179L;
    }

    @Override
    public String getAlgorithmName() {
        return ALGORITHM_NAME;
    }
}
