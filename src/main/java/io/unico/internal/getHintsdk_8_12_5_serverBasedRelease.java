/*
 * Declares one method, setAnalyses, which takes no arguments and returns a boolean.
 */
package io.unico.internal;

public interface getHintsdk_8_12_5_serverBasedRelease {
    boolean setAnalyses();
}
