/*
 * Suspending-style loader: load reports an Outcome of Boolean through the given continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResultLoader {
    @Nullable
    Object load(@NotNull LoadRequest request, @NotNull Continuation<? super Outcome<Boolean>> $completion);
}
