/*
 * Declares loadSettings as a Kotlin suspend function that resumes with CaptureSettings through the
 * given Continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface SettingsLoader
{
    @Nullable
    public abstract Object loadSettings(@NotNull Continuation<? super CaptureSettings> continuation);
}
