/*
 * Callback contract of no-result notifications plus three boolean checks on getText,
 * getClassLoader and getProjectId. Several names are overloaded, so the implementation that runs
 * is chosen by the argument types and count.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface getColorBackground {
    void onErrorAcessoBio();

    void onSystemClosedCameraTimeoutSession();

    void onSystemClosedCameraTimeoutSession(@NotNull String tag);

    void AcessoBioListener(@NotNull getAttributionTag attributionTag);

    void onUserClosedCameraManually();

    void onUserClosedCameraManually(long first, long second, long third);

    void onUserClosedCameraManually(@NotNull getPackageResourcePath resourcePath);

    void onSystemChangedTypeCameraTimeoutFaceInference(@NotNull String str);

    void onUserClosedCameraManually(long value);

    void onSystemChangedTypeCameraTimeoutFaceInference(int i);

    boolean onErrorAcessoBio(@NotNull getText text);

    boolean AcessoBioListener(@NotNull getClassLoader classLoader);

    boolean onErrorAcessoBio(@NotNull getProjectId projectId);
}
