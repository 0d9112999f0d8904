package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CharStream {
    public int offset;
    public int position;

    public static char[] prepare(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }
}
