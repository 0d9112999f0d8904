/*
 * Single-method contract that reports, as a boolean, whether a result is present.
 */
package io.unico.sdk.capture;

public interface ResultCheck {
    boolean isPresent();
}
