/*
 * Single-method contract that reports, as a boolean, whether something is enabled.
 */
package io.unico.sdk.capture;

public interface EnabledCheck {
    boolean isEnabled();
}
