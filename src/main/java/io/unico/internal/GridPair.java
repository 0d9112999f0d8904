package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class GridPair {
    public char first;
    public int firstColumn;
    public int firstRow;
    public int position;
    public char second;
    public int secondColumn;
    public int secondRow;
}
