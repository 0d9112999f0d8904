package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CipherCursor {
    public char current;
    public int position;
    public char value;
}
