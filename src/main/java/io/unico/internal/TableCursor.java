package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class TableCursor {
    public int index;
    public int length;
}
