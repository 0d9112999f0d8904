/*
 * Pairs a setter taking a long timeout with an expiry check.
 */
package io.unico.sdk.capture;

public interface TimeoutControl {
    boolean isExpired();

    void setTimeout(long timeout);
}
