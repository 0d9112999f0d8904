package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class getDescription {
    public int onErrorAcessoBio;
    public int onSystemClosedCameraTimeoutSession;
    public int onUserClosedCameraManually;
}
