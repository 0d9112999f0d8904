package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class ShiftCipherState {
    public char current;
    public int index;
    public int rotation;
}
