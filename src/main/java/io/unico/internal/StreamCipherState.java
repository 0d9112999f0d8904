package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class StreamCipherState {
    public char current;
    public int index;
    public int seed;
}
