/*
 * Parses a non-null string body into an Integer code, which may be null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CodeParser {
    @Nullable
    Integer parse(@NotNull String body);
}
