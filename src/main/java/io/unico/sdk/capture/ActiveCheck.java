/*
 * Single-method contract that reports, as a boolean, whether something is currently active.
 */
package io.unico.sdk.capture;

public interface ActiveCheck {
    boolean isActive();
}
