package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CipherCounter {
    public int index;
    public char value;
}
