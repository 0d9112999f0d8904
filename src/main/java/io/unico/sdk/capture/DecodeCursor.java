package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecodeCursor {
    public int count;
    public char current;
    public int end;
    public int index;
    public int length;
    public int limit;
    public int offset;
    public int position;
    public char previous;
    public int rotation;
}
