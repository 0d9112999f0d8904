package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecoderState {
    public char current;
    public int index;
    public int offset;
    public int position;
    public int shift;

    public static char[] prepare(long mask, char[] source, int bit) {
        return CharShuffler.reorderChars(mask, source, bit);
    }
}
