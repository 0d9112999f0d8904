/*
 * Contract that combines two non-null strings into one result, which may be null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringMerger {
    @Nullable
    String merge(@NotNull String first, @NotNull String second);
}
