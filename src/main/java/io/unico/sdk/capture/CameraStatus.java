package io.unico.sdk.capture;

/** The camera state that an {@link ImmersiveHandler} handles. */
public final class CameraStatus {
}
