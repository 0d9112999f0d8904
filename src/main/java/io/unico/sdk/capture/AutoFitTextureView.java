/*
 * Plain holder of four public mutable int fields, with no behaviour.
 */
package io.unico.sdk.capture;

public class AutoFitTextureView {

    public int value;
    public int index;
    public int onUserClosedCameraManually;
    public int position;
}
