package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class GridState {
    public int col1;
    public int col2;
    public char first;
    public int index;
    public int row1;
    public int row2;
    public char second;
}
