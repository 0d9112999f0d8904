/*
 * Reports through isReady whether the implementer is ready, as a boolean.
 */
package io.unico.sdk.capture;

public interface Readiness {

    boolean isReady();
}
