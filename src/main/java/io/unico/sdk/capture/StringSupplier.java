/*
 * Contract for a supplier whose get returns a non-null string on each call.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface StringSupplier {
    @NotNull
    String get();
}
