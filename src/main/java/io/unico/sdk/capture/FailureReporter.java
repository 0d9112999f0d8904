/*
 * Declares a Kotlin suspend function that reports FailureDetails under a string id and resumes
 * with a CallResult wrapping a ReportResponse.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface FailureReporter
{
    @Nullable
    public abstract Object report(@NotNull String id, @NotNull FailureDetails paramFailure, @NotNull Continuation<? super CallResult<ReportResponse>> continuation);
}
