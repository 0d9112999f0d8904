package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecryptState {
    public char current;
    public int index;
    public int key;
    public int length;
    public char outputChar;
    public int position;
    public char previous;
    public int shift;
    public int step;
}
