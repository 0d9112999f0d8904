package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class ReverseCipherState {
    public int index;
    public int length;
}
