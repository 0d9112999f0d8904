package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecodeCursor {
    public int current;
    public int index;
    public int length;
    public int offset;
    public int position;
    public int shift;

    public static char[] unpack(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }
}
