package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class getGeolocation {
    public int onSystemClosedCameraTimeoutSession;
}
