/*
 * Kotlin suspend-function shape that loads a ResultHolder for one string value and delivers it
 * through the supplied Continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelfieResultSource {
    @Nullable
    Object loadResult(@NotNull String value,
            @NotNull Continuation<? super ResultHolder> continuation);
}
