package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecryptionState {
    public char currentChar;
    public int index;
    public int rotation;
}
