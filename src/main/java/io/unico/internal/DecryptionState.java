package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecryptionState {
    public char current;
    public int index;
}
