package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class StringCursor {
    public int count;
    public char current;
    public int position;
    public char previous;
}
