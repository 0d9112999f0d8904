package io.unico.sdk.capture;

public class Geolocation {
    public int value;
}
