package io.unico.internal;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class KeyedStreamState {
    public int index;
    public int key;
}
