/*
 * Supplies text two ways: provideText as a Kotlin suspend function resuming with a String, and
 * getText as a plain call returning non-null text.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface TextProvider
{
    @Nullable
    public abstract Object provideText(@NotNull Continuation<? super String> continuation);

    @NotNull
    public abstract String getText();
}
