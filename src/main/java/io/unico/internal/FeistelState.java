package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class FeistelState {
    public int index;
    public int left;
    public int position;
    public int right;

    public static int mix(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static void mixKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static void swapKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }
}
