/*
 * SHAKE extendable-output digest on KeccakDigest, limited to 128 or 256 by validateBitLength. Each
 * doFinal or doOutput call chooses how many bytes to produce.
 */
package hash;

import org.bouncycastle.crypto.Xof;
import org.bouncycastle.crypto.digests.KeccakDigest;

/**
 * SHAKE digest with a bit length of 128 or 256.
 */
public class ShakeDigest extends KeccakDigest implements Xof {
    public ShakeDigest() {
        this(128);
    }

    public ShakeDigest(int bitLength) {
        super(validateBitLength(bitLength));
    }

    /**
     * Any other value throws IllegalArgumentException before the Keccak state is built.
     */
    public static int validateBitLength(int bitLength) {
        switch (bitLength) {
            case 128:
            case 256:
                return bitLength;
        }

        throw new IllegalArgumentException("'bitLength' " + bitLength + " not supported for SHAKE");
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        // With no length given, produces getDigestSize() bytes.
        return doFinal(out, outOff, getDigestSize());
    }

    @Override
    public int doFinal(byte[] out, int outOff, int outLen) {
        int ret = doOutput(out, outOff, outLen);
        // Unlike doOutput, doFinal resets afterwards, which ends the output stream.
        reset();
        return ret;
    }

    @Override
    public String getAlgorithmName() {
        return "SHAKE" + fixedOutputLength;
    }

    public int doOutput(byte[] out, int outOff, int outLen) {
        if (!squeezing) {
            // Only the first output call appends the four SHAKE padding bits and starts squeezing;
            // later doOutput calls continue the same stream.
            absorbBits(15, 4);
        }

        // squeeze counts bits, so outLen bytes become 8 times outLen bits.
        squeeze(out, outOff, 8L * outLen);

        return outLen;
    }
}
