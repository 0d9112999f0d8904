package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface SessionStore
{
    public abstract void save(@NotNull CaptureSession paramSession);
    
    @Nullable
    public abstract CaptureSession getSession();
    
    public abstract void clear();
}
