/*
 * Single-method handler that receives a non-null CameraStatus value to act on.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface ImmersiveHandler {
    void handle(@NotNull CameraStatus status);
}
