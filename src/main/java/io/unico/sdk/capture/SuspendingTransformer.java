/*
 * Suspend-style generic transform: it takes a request and options and produces an Outcome of the
 * caller-chosen type, directly or through the continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SuspendingTransformer {
    @Nullable
    <T> Object invoke(@NotNull TransformRequest request, @NotNull TransformOptions options, @NotNull Continuation<? super Outcome<T>> continuation);
}
