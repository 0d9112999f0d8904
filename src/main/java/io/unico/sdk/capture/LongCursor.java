package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class LongCursor {
    public int index;
    public int seed;
}
