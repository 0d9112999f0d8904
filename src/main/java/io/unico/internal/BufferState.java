package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class BufferState {
    public int index;
    public int offset;

    public static char[] prepare(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }
}
