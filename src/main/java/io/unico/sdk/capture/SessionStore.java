/*
 * Declares storage for one AuthSession that can be saved, read back (null when absent) or cleared,
 * plus separate setters for a token and a key.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface SessionStore
{
    public abstract void save(@NotNull AuthSession paramSession);
    
    @Nullable
    public abstract AuthSession getSession();
    
    public abstract void clear();

    public abstract void saveToken(@NotNull String token);

    public abstract void saveKey(@NotNull String key);
}
