/*
 * Generic suspend-style call that delivers an R through the Continuation; the nullable Object
 * return carries the result or a suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface getColorTextBottomDocument<R> {

    @Nullable
    Object onUserClosedCameraManually(@NotNull Continuation<? super R> continuation);
}
