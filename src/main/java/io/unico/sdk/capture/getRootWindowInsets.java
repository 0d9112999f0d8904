/*
 * A Kotlin suspend function as seen from Java: the Continuation receives the result for the key,
 * and the returned Object is either that result or the coroutine suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface getRootWindowInsets {
   @Nullable
   Object AcessoBioListener(@NotNull String key, @NotNull Continuation<? super getParentForAccessibility<getPreferKeepClearRects>> continuation);
}
