package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class FeistelState {
    public int index;
    public int left;
    public int position;
    public int right;

    public static void flipKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int mix(int half) {
        return CipherState.transform(half);
    }

    public static void reverseKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return CipherState.transform(half);
    }
}
