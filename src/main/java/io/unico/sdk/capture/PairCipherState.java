package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class PairCipherState {
    public int col1;
    public int col2;
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int row1;
    public int row2;
    public char second;
    public int secondColumn;
    public int secondRow;
}
