/*
 * Suspending call with no arguments whose FocusState result arrives through the Kotlin
 * continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FocusSupplier {

    @Nullable
    Object focus(@NotNull Continuation<? super FocusState> continuation);
}
