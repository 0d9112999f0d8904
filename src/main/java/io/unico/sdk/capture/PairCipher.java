package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class PairCipher {
    public int index;
    public int left;
    public int right;

    public static int mix(int half) {
        return CipherState.transform(half);
    }

    public static void reverseKeys(int[] keys) {
        CipherState.reverse(keys);
    }
}
