/*
 * Declares storage for string keys and StoredEntry items. addKey and store take strings, addEntry
 * and accept take entries, getEntries lists them, and fetch returns a nullable list for a string.
 */
package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface EntryStore
{
    public abstract void addKey(@NotNull String key);
    
    public abstract void addEntry(@NotNull StoredEntry entry);
    
    @NotNull
    public abstract List<StoredEntry> getEntries();

    void store(@NotNull String value);
    boolean accept(@NotNull StoredEntry value);
    @Nullable
    List<Object> fetch(@NotNull String value);
}
