package io.unico.sdk.capture;

public class Error {
    public int errorCode;
    public int errorType;
}
