package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class KeyedCursor {
    public int index;
    public int key;
}
