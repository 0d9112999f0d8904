/*
 * Listener whose single method receives a non-null SessionUpdate value.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface SessionListener {
    void onSessionUpdate(@NotNull SessionUpdate session);
}
