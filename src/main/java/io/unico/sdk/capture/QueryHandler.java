/*
 * Kotlin suspending query seen from Java: it takes an ActionRequest and resumes the continuation
 * with a String Outcome, returning either that result or a suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface QueryHandler {
    @Nullable
    Object query(@NotNull ActionRequest request, @NotNull Continuation<? super Outcome<String>> continuation);
}
