package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class StreamCursor {
    public int count;
    public char current;
    public int index;
    public int offset;
    public int position;
    public char previous;
}
