/*
 * Declares read and write access to an isSaveEnabled value, a string getter, and an overload that
 * maps a nullable setAllowClickWhenDisabled to a pair of strings.
 */
package io.unico.sdk.capture;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface setSaveEnabled {
    @NotNull
    isSaveEnabled AcessoBioListener();

    @NotNull
    String onErrorAcessoBio();

    @NotNull
    Pair<String, String> onSystemClosedCameraTimeoutSession(@Nullable setAllowClickWhenDisabled config);

    void onSystemClosedCameraTimeoutSession(@NotNull isSaveEnabled saveState);
}
