/*
 * Mutable holder for a width and height in public int fields.
 */
package io.unico.sdk.capture;

public class CaptureDescription {

    public int width;
    public int height;
}
