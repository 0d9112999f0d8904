package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract interface EntryStore
{
    public abstract void addKey(@NotNull String key);
    
    public abstract void addEntry(@NotNull StoredEntry entry);
    
    @NotNull
    public abstract List<StoredEntry> getEntries();
}
