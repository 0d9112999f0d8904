/*
 * Holds CaptureEventListener instances: register takes a non-null listener, and clear takes no
 * arguments.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface EventListenerRegistry {
    void clear();

    void register(@NotNull CaptureEventListener listener);
}
