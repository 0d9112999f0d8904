package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface StateProvider {
    @NotNull
    CaptureState getState();
}
