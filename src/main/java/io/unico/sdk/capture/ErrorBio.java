package io.unico.sdk.capture;

public class ErrorBio {
    public char bioChar;
    public int bioCode;
    public int AcessoBioListener;
    public char cipherChar;
    public char current;
    public int index;
    public char lastChar;
    public char mixedChar;
    public char onSystemChangedTypeCameraTimeoutFaceInference;
    public char outputChar;
    public int position;
    public char value;
}
