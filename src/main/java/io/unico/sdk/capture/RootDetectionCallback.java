/*
 * Single callback that delivers both integer results, initial and expanded, at once.
 */
package io.unico.sdk.capture;

public interface RootDetectionCallback {
    void onRootDetectionResultReceived(int initialDetectionResic, int expandedDetectionResic);
}
