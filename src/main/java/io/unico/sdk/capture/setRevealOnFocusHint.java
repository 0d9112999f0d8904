/*
 * Declares one no-argument operation that returns a non-null string.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface setRevealOnFocusHint {
    @NotNull
    String startdefault();
}
