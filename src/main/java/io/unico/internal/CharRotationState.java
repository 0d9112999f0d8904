package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CharRotationState {
    public char currentChar;
    public int index;
    public int shift;
}
