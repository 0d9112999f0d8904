package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BlockCursor {
    public int index;
    public int left;
    public int right;

    public static void flipKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }
}
