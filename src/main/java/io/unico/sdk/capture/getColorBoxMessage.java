/*
 * Maps an AcessoBioConfigDataSource to a non-null setLocale.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface getColorBoxMessage {

    @NotNull
    setLocale onUserClosedCameraManually(@NotNull AcessoBioConfigDataSource acessoBioConfig);
}
