/*
 * Looks up a package name with a signature and delivers an Outcome of LookupResult through a
 * Kotlin continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SignatureLookup {
    @Nullable
    Object lookup(@NotNull String packageName, @NotNull String signature, @NotNull Continuation<? super Outcome<LookupResult>> continuation);
}
