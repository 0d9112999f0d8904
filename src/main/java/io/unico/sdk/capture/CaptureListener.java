package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CaptureListener {
    void onCaptureResult(@NotNull CaptureResult captureResult);
    void onCaptureCancelled();
}
