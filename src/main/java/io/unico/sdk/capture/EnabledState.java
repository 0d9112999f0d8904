/*
 * Exposes one boolean query that reports whether something is currently enabled.
 */
package io.unico.sdk.capture;

public interface EnabledState {
    boolean isEnabled();
}
