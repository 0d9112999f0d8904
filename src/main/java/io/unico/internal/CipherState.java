package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CipherState {
    public int columnA;
    public int columnB;
    public char current;
    public char first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int left;
    public int nextKeyIndex;
    public int offset;
    public int position;
    public int right;
    public int rowA;
    public int rowB;
    public int rotation;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;

    public static int mix(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static char[] prepare(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }

    public static void prepareKeys(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static int roundFunction(int half) {
        return io.unico.sdk.capture.CipherState.transform(half);
    }

    public static void swapKey(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }

    public static void toggleKeyOrder(int[] keys) {
        io.unico.sdk.capture.CipherState.reverse(keys);
    }
}
