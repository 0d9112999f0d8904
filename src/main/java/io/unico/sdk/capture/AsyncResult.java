/*
 * Suspending lookup by a string key whose continuation result is a Wrapped Unit, carrying no
 * value.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncResult {

    @Nullable
    Object lookup(@NotNull String key, @NotNull Continuation<? super Wrapped<Unit>> continuation);
}
