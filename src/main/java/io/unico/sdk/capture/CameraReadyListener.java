/*
 * Listener whose single method receives a non-null CameraRequest when the camera is ready.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CameraReadyListener {
    void onCameraReady(@NotNull CameraRequest request);
}
