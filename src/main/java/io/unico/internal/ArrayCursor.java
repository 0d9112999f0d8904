package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class ArrayCursor {
    public int length;
    public int position;
}
