package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class KeyedDecodeCursor {
    public int index;
    public int key;
}
