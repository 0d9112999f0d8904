/*
 * Groups two listener contracts. AsyncChangeListener sends three strings as a suspending call.
 * ChangeListener takes change and completion events synchronously and has a suspending update
 * taking two strings and an AssetRef.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Listeners {

    interface AsyncChangeListener {
        @Nullable
        Object send(@NotNull String first, @NotNull String second, @NotNull String third,
                @NotNull Continuation<? super Unit> continuation);
    }

    interface ChangeListener {

        void onChange(@NotNull ChangeEvent event);

        void onDone(@NotNull CompletionEvent event);

        @Nullable
        Object update(@NotNull String first, @NotNull String second, @NotNull AssetRef asset,
                @NotNull Continuation<? super Unit> continuation);
    }
}
