package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecodeCursor {
    public char current;
    public int index;
    public int length;
    public int offset;
    public int position;

    public static char[] unpack(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }
}
