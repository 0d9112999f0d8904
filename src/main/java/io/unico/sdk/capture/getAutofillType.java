/*
 * One Kotlin suspend-style call that resumes the Continuation with a getKeepScreenOn, or returns
 * the result directly.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface getAutofillType {

    @Nullable
    Object onSystemClosedCameraTimeoutSession(@NotNull Continuation<? super getKeepScreenOn> continuation);
}
