package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BlockState {
    public int index;
    public int left;
    public int right;

    public static void flipKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static int mix(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static void reverseKey(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static void reverseKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static int round(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static int roundFunction(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static int roundValue(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static void shuffleKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static void swapKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }
}
