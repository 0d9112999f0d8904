package io.unico.sdk.capture;

public class ResultCamera {
    public int start;
    public int count;
    public int width;
    public int total;
    public char status;
    public int resultCode;
    public char grade;
}
