/*
 * Exposes three separate boolean states: active, enabled and visible.
 */
package io.unico.sdk.capture;

public interface StatusFlags {

    boolean isActive();

    boolean isEnabled();

    boolean isVisible();
}
