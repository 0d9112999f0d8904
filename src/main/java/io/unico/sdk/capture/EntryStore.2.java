package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EntryStore {
    void store(@NotNull String value);

    boolean accept(@NotNull StoredEntry value);

    @Nullable
    List<Object> fetch(@NotNull String value);
}
