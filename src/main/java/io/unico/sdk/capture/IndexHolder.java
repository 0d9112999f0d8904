package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class IndexHolder {
    public int index;
    public int onSystemClosedCameraTimeoutSession;
}
