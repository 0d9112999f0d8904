/*
 * Declares a single no-argument operation that returns a non-null setWillNotCacheDrawing.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface setRecentsScreenshotEnabled {
    @NotNull
    setWillNotCacheDrawing onSystemClosedCameraTimeoutSession();
}
