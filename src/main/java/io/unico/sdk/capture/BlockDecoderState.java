package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BlockDecoderState {
    public int counter;
    public int index;
    public int left;
    public int right;

    public static void reverseKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static int scramble(int half) {
        return CipherState.transform(half);
    }
}
