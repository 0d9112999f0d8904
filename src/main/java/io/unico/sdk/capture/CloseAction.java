/*
 * Single-method callback that performs a close, taking no arguments and returning nothing.
 */
package io.unico.sdk.capture;

public interface CloseAction {
    void close();
}
