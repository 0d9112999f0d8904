/*
 * Broad contract of no-result actions, nullable String and Boolean queries, and boolean checks.
 * Many names are overloaded by parameter list, so the implementation that runs is chosen by
 * argument types. Implementers must keep the annotations: nullable getters may return null, and
 * @NotNull parameters must be non-null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface getColorTextButtonPopupError {
    void onUserClosedCameraManually();

    void AcessoBioListener();

    /**
     * The flag, the two nullable inputs and the result may each be null except the flag.
     */
    @Nullable
    String onSystemClosedCameraTimeoutSession(boolean flag, @Nullable String str, @Nullable setTransform transform);

    @Nullable
    String onRequestPermissionsResult();

    @Nullable
    String start();

    /**
     * A boxed Boolean allows a third answer, null, besides true and false; callers must check it
     * before unboxing.
     */
    @Nullable
    Boolean onSystemChangedTypeCameraTimeoutFaceInference();

    void onSystemClosedCameraTimeoutSession(int i, @NotNull String str);

    void onSystemChangedTypeCameraTimeoutFaceInference(long first, long second, long third);

    void onSystemChangedTypeCameraTimeoutFaceInference(@NotNull lockCanvas canvas);

    boolean onErrorAcessoBio(@NotNull getProjectId projectId);

    void startdefault();

    void AskPermissionActivity();

    void onUserClosedCameraManually(@NotNull getAttributionTag attributionTag);

    @Nullable
    Boolean onErrorAcessoBio();

    /**
     * Unlike the boxed queries, this returns a primitive, so it always gives true or false.
     */
    boolean onSystemChangedTypeCameraTimeoutFaceInference(@NotNull String str, @NotNull String str2);

    @Nullable
    Boolean onErrorAcessoBio(@NotNull openFileOutput output, @NotNull String str);

    void onSystemClosedCameraTimeoutSession(@Nullable Boolean bool, @NotNull getParams params);

    void onUserClosedCameraManually(@NotNull getPackageResourcePath resourcePath);

    void CameraXBaseActivity();

    /**
     * The long, int and no-argument overloads are separate methods, so a call with an int literal
     * selects the int version.
     */
    void onSystemClosedCameraTimeoutSession(long value);

    void onSystemClosedCameraTimeoutSession();

    void onSystemChangedTypeCameraTimeoutFaceInference(int i);
}
