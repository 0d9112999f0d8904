/*
 * Callback contract in which onEvent receives a non-null CallbackEvent message.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface EventCallback {

    void onEvent(@NotNull CallbackEvent message);

}
