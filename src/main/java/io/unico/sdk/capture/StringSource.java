/*
 * Contract giving strings three ways: a direct nullable peek, a Kotlin suspend-style fetch through
 * a Continuation, and a lookup keyed by a LookupRequest.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringSource {
    @Nullable
    String peekString();

    @Nullable
    Object fetchString(@NotNull Continuation<? super String> continuation);

    @Nullable
    String lookup(@NotNull LookupRequest request);
}
