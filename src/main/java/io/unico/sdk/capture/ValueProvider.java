/*
 * Contract for a provider whose provide returns a non-null ProvidedValue.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface ValueProvider {
    @NotNull
    ProvidedValue provide();
}
