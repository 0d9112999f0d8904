package io.unico.internal;

/**
 * A character with an associated count.
 */
public class CharCount {

    /**
     * value character.
     */
    public char value;

    /**
     * count to this character.
     */
    public int count;
}
