/*
 * Kotlin suspending call seen from Java: it takes an ActionRequest and resumes the continuation
 * with an Outcome carrying EventData.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ShowHandler {
    @Nullable
    Object show(@NotNull ActionRequest request,
                @NotNull Continuation<? super Outcome<EventData>> continuation);
}
