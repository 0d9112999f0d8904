package io.unico.sdk.capture;

public class ErrorBio {
    public char bioChar;
    public int bioCode;
}
