package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecodeIndex {
    public char charA;
    public char charB;
    public int colA;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int indexB;
    public int pos;
    public int rowA;
    public int rowB;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
