/*
 * Declares a generic suspendable operation that takes an input of type P and resumes with a result
 * of type R.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface UseCase<P, R> {
    @Nullable
    public abstract Object execute(P input, @NotNull Continuation<? super R> continuation);
}
