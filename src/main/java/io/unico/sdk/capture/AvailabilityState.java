/*
 * Exposes one boolean query that reports whether something is currently available.
 */
package io.unico.sdk.capture;

public interface AvailabilityState {
    boolean isAvailable();
}
