package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CipherBlockState {
    public int index;
    public int left;
    public int right;

    public static int mix(int half) {
        return CipherState.transform(half);
    }

    public static void permuteSubkeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void reverseKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return CipherState.transform(half);
    }
}
