/*
 * Suspend-style contract: obtainFocusables delivers a FocusableResult either directly or later
 * through the continuation after returning the suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FocusableProvider {
    @Nullable
    Object obtainFocusables(@NotNull Continuation<? super FocusableResult> continuation);
}
