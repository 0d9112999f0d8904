/*
 * Declares one Kotlin suspend-style call that takes only the Continuation and yields a
 * getFocusable or the suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface setSaveFromParentEnabled {
    @Nullable
    Object AcessoBioListener(@NotNull Continuation<? super getFocusable> continuation);
}
