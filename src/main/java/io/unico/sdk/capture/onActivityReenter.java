package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Holds a string: set it, then read it back. */
public interface onActivityReenter {
    void onSystemChangedTypeCameraTimeoutFaceInference(@Nullable String str);

    @NotNull
    String onSystemClosedCameraTimeoutSession();
}
