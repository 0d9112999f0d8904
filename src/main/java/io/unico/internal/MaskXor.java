package io.unico.internal;

/**
 * Perform xor operation on a chunk of bytes with a key.
 */
public class MaskXor {

    /**
     * Xors each byte whose bit is set in the mask with the key.
     *
     * @param buf array of bytes to be changed
     * @param key xor key
     * @param x   bit mask selecting the bytes to change
     */
    public static void xorMasked(final byte[] buf, final byte key, final long x) {
        for (int i = 0; i < buf.length; ++i) {
            if ((x & (1L << i)) != 0) {
                buf[i] ^= key;
            }
        }
    }
}
