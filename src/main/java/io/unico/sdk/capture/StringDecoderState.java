package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class StringDecoderState {
    public int count;
    public int counter;
    public char current;
    public int index;
    public int key;
    public int previous;
}
