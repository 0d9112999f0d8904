/*
 * transform maps a non-null string to a nullable one, and accept receives two non-null strings.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringTransformer {

    @Nullable
    String transform(@NotNull String combined);

    void accept(@NotNull String first, @NotNull String second);
}
