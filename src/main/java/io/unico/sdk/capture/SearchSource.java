/*
 * Kotlin suspending search seen from Java: it takes an encrypted string, its SearchKey and a list
 * of IV strings, then resumes the continuation with an Envelope of SearchItem values.
 */
package io.unico.sdk.capture;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SearchSource {
    @Nullable
    Object search(@NotNull String encrypted, @NotNull SearchKey encryptionKey,
                  @NotNull List<String> iv, @NotNull Continuation<? super Envelope<SearchItem>> continuation);
}
