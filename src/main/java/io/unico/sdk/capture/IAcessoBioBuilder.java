/*
 * Single-method contract that reports whether an implementation is enabled.
 */
package io.unico.sdk.capture;

public interface IAcessoBioBuilder {
    boolean isEnabled();
}
