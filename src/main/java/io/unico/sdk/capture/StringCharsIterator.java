package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class StringCharsIterator {
    public char current;
    public int index;
    public int shift;
}
