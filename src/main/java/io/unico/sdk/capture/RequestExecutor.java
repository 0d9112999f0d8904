package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface RequestExecutor
{
    @Nullable
    public abstract <T> Object execute(@NotNull CallRequest request, @NotNull Continuation<? super CallResult<T>> continuation);
}
