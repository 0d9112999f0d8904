package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BlockCipherState {
    public int index;
    public int left;
    public int position;
    public int right;

    public static int mix(int half) {
        return CipherState.transform(half);
    }

    public static void mixKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void permuteKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void prepareKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void reorderKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void reverseKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void reverseKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int round(int half) {
        return CipherState.transform(half);
    }

    public static int roundFunction(int half) {
        return CipherState.transform(half);
    }

    public static void toggleSchedule(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void transformKey(int[] keys) {
        CipherState.reverse(keys);
    }

    public static void transformKeys(int[] keys) {
        CipherState.reverse(keys);
    }
}
