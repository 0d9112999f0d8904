/*
 * Contract for a camera session: it exposes tags and open state, and can be reset, configured with
 * SessionOptions, muted, started and shown an ErrorInfo message.
 */
package io.unico.sdk.capture;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CameraSession {
    @NotNull
    List<String> getTags();

    boolean isOpen();

    void reset();

    void showMessage(@NotNull ErrorInfo message);

    void configure(@NotNull SessionOptions options);

    void setMuted(boolean muted);

    void start();

    /**
     * Kotlin suspend function seen from Java: it returns either the CameraStatus or the coroutine
     * suspension marker, and the continuation is resumed later in the second case.
     */
    @Nullable
    Object fetchStatus(@NotNull Continuation<? super CameraStatus> continuation);

    public final class Defaults {
        /**
         * Static fallback for getTags that ignores its session argument and returns Kotlin's
         * shared read-only empty list.
         */
        @NotNull
        public static List<String> emptyTags(@NotNull CameraSession cameraSession) {
            return CollectionsKt.emptyList();
        }
    }
}
