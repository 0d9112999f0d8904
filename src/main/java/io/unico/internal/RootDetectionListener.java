/*
 * Declares one callback method that receives an int status and an int id.
 */
package io.unico.internal;

public interface RootDetectionListener {
    public void onRootDetectionResultReceived(int status, int id);
}
