package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class ByteCipherState {
    public int count;
    public char current;
    public int index;
    public char previous;
}
