package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CharDecodeState {
    public int index;
    public int key;
    public int position;
}
