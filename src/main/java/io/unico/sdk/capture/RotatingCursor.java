package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class RotatingCursor {
    public char current;
    public int index;
    public int rotation;
}
