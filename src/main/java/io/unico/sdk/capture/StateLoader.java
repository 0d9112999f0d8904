/*
 * Declares loadState as a Kotlin suspend function that resumes with a LoadedState through the
 * given Continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface StateLoader
{
    @Nullable
    public abstract Object loadState(@NotNull Continuation<? super LoadedState> continuation);
}
