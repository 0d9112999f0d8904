package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class getLatitude {
    public int AcessoBioListener;
    public char onErrorAcessoBio;
    public int onUserClosedCameraManually;
}
