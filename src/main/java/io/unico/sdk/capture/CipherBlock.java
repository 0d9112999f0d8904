package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CipherBlock {
    public int left;
    public int position;
    public int right;

    public static int roundFunction(int half) {
        return CipherState.transform(half);
    }

    public static void transformKey(int[] keys) {
        CipherState.reverse(keys);
    }
}
