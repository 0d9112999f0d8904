/*
 * Declares one fetch taking a source, options and a list of values, with an Outcome of ItemsResult
 * handed back through a Kotlin continuation.
 */
package io.unico.sdk.capture;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemFetcher {
    @Nullable
    Object fetchItems(@NotNull String source, @NotNull FetchOptions options, @NotNull List<String> values, @NotNull Continuation<? super Outcome<ItemsResult>> continuation);
}
