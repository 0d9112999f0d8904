/*
 * Callback that receives non-null text messages, plus a final result whose code and message may
 * each be null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageListener {
    void onMessage(@NotNull String message);

    void onResult(@Nullable Integer result, @Nullable String message);
}
