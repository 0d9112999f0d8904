/*
 * Resolves a capture request to a non-null object; implementations decide how.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CacheResolver {
    @NotNull
    Object resolve(@NotNull CaptureRequest request);
}
