package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class getLongitude {
    public char onErrorAcessoBio;
    public int onSystemChangedTypeCameraTimeoutFaceInference;
    public char onSystemClosedCameraTimeoutSession;
    public int onUserClosedCameraManually;
}
