package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecodeState {
    public int count;
    public char current;
    public char currentChar;
    public int index;
    public int key;
    public int length;
    public int offset;
    public int position;
    public char previous;
    public char previousChar;
    public int shift;

    public static char[] decode(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }

    public static char[] prepare(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }
}
