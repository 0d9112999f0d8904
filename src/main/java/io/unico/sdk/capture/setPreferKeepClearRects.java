/*
 * Declares one Kotlin suspend-style operation that takes a string map; the Object result is either
 * a getParentForAccessibility of getPreferKeepClearRects or the suspension marker.
 */
package io.unico.sdk.capture;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface setPreferKeepClearRects {
    @Nullable
    Object onSystemClosedCameraTimeoutSession(@NotNull Map<String, String> map,
                                     @NotNull Continuation<? super getParentForAccessibility<getPreferKeepClearRects>> continuation);
}
