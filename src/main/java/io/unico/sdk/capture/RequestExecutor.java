package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface RequestExecutor
{
    @Nullable
    public abstract <T> Object execute(@NotNull CallRequest request, @NotNull Continuation<? super CallResult<T>> continuation);

    /** Sends a JSON body and gives the response's JSON text, or null. */
    @Nullable
    public abstract String execute(@NotNull ExecutionRequest request);
}
