/*
 * Declares loadEnvironment as a Kotlin suspend function seen from Java: the Continuation receives
 * the CaptureEnvironment, and the Object return may be the suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface EnvironmentLoader
{
    @Nullable
    public abstract Object loadEnvironment(@NotNull Continuation<? super CaptureEnvironment> continuation);
}
