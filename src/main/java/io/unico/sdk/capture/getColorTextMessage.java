/*
 * Exposes a non-null String-to-Object map plus two boolean checks, one tested against a setTheme
 * value.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface getColorTextMessage {

    @NotNull
    Map<String, Object> AcessoBioListener();

    boolean onSystemChangedTypeCameraTimeoutFaceInference(@NotNull setTheme theme);

    boolean onUserClosedCameraManually();
}
