/*
 * Callback type whose implementers receive non-null text messages through update.
 */
package io.unico.liveness.sdk.logging;

import org.jetbrains.annotations.NotNull;

public interface JournalObserver {

    void update(@NotNull String message);
}
