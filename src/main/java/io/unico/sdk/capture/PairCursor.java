package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class PairCursor {
    public int index;
    public int position;
}
