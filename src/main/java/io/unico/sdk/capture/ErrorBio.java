package io.unico.sdk.capture;

public class ErrorBio {
    public char bioChar;
    public int bioCode;
    public int AcessoBioListener;
    public char cipherChar;
    public int current;
    public int index;
    public char lastChar;
    public char mixedChar;
    public int onSystemChangedTypeCameraTimeoutFaceInference;
    public char outputChar;
    public int position;
    public int value;
}
