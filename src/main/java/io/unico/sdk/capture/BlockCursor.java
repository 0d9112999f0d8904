package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BlockCursor {
    public int index;
    public int left;
    public int position;
    public int right;

    public static int mix(int half) {
        return CipherState.transform(half);
    }

    public static void reverseKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return CipherState.transform(half);
    }

    public static void toggleSchedule(int[] keys) {
        CipherState.reverse(keys);
    }
}
