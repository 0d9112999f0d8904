/*
 * Mutable holder for one integer index, read and written directly.
 */
package io.unico.sdk.capture;

public class CaptureIndex {
    public int index;
}
