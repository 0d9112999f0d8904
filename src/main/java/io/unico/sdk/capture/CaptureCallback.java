/*
 * Capture callback: success carries a nullable result; errors arrive as an object or a code with a
 * message.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureCallback extends Processor<CaptureRequest, Object> {
    void onSuccess(@Nullable Object result);

    void onError(@NotNull CaptureError error);

    void onError(int code, @NotNull String message);
}
