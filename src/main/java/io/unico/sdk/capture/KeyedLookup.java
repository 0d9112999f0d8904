/*
 * Suspending lookup by string key whose continuation result is a Wrapped LookupResult.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyedLookup {

    @Nullable
    Object lookup(@NotNull String key, @NotNull Continuation<? super Wrapped<LookupResult>> continuation);
}
