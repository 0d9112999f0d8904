/*
 * Single accessor returning a non-null getText.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface getColorBackgroundPopupError {

    @NotNull
    getText onSystemChangedTypeCameraTimeoutFaceInference();
}
