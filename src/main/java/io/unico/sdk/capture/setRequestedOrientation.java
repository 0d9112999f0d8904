/*
 * Keeps one nullable string given through the setter override and returns it from the getter
 * override, returning an empty string while none is set or after null was passed.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class setRequestedOrientation implements onActivityReenter {
    @Nullable
    private String value;

    @Override
    public void onSystemChangedTypeCameraTimeoutFaceInference(@Nullable String str) {
        this.value = str;
    }

    @Override
    @NotNull
    public String onSystemClosedCameraTimeoutSession() {
        String str = this.value;
        return str == null ? "" : str;
    }
}
