/*
 * Mutable holder of nine public int fields, all zero until assigned, with no behaviour.
 */
package io.unico.sdk.capture;

public class Error {
    public int errorCode;
    public int errorType;
    public int count;
    public int index;
    public int length;
    public int limit;
    public int onSystemChangedTypeCameraTimeoutFaceInference;
    public int onSystemClosedCameraTimeoutSession;
    public int position;
}
