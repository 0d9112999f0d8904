/*
 * Keeps file entries keyed by path: add answers with a boolean, find may return null, and remove
 * works by path alone.
 */
package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileRegistry {
    boolean add(@NotNull FileEntry file);

    @Nullable
    List<Object> find(@NotNull String path);

    void remove(@NotNull String path);
}
