/*
 * One suspend-style operation taking a non-null String; it finishes with Unit through the
 * Continuation or returns a suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface getColorBackgroundTakePictureButton {

    @Nullable
    Object onSystemChangedTypeCameraTimeoutFaceInference(@NotNull String str, @NotNull Continuation<? super Unit> continuation);
}
