/*
 * Resolves either a string, or bytes with an optional FocusStyle, to a string or null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringResolver {

    @Nullable
    String resolve(@NotNull String value);

    @Nullable
    String resolve(@NotNull byte[] bytes, @Nullable FocusStyle style);
}
