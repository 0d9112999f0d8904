package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BlockState {
    public int high;
    public int index;
    public int left;
    public int low;
    public int right;

    public static void expandKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void flipKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int mix(int half) {
        return CipherState.transform(half);
    }

    public static void prepareKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return CipherState.transform(half);
    }

    public static int roundValue(int half) {
        return CipherState.transform(half);
    }

    public static int substitute(int half) {
        return CipherState.transform(half);
    }

    public static void transformKeys(int[] keys) {
        CipherState.reverse(keys);
    }
}
