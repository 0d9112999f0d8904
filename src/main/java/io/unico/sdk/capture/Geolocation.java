/*
 * Holds four public int fields, all zero until assigned.
 */
package io.unico.sdk.capture;

public class Geolocation {
    public int value;
    public int index;
    public int onSystemClosedCameraTimeoutSession;
    public int position;
}
