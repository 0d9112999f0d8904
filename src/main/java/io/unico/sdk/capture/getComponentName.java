/*
 * Two-variant callback: one takes a non-null dispatchDisplayHint, the other takes no argument.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface getComponentName {

    void onSystemClosedCameraTimeoutSession(@NotNull dispatchDisplayHint hint);

    void onSystemClosedCameraTimeoutSession();
}
