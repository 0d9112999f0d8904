package io.unico.sdk.capture;

import android.content.Context;

import com.privora.acessobio_android.services.dto.ErrorBio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureListener extends removeOnLayoutChangeListener {
    void onCaptureResult(@NotNull CaptureResult captureResult);
    void onCaptureCancelled();

    public abstract void onError(int code, @NotNull String message);

    public abstract void onComplete(@NotNull CaptureCompletion paramOnComplete);
  
    public abstract void onSuccess(@NotNull CaptureSuccess paramOnSuccess);
  
    public abstract void onFailure(@NotNull CaptureError paramOnFailure, @NotNull Function0<Unit> paramOnStopped);
  
    public abstract void onException(@NotNull CaptureError paramResumeWithException);

    void close();

    void dismiss();

    @NotNull
    String getName();

    void onResult(@Nullable CaptureResult result);

    void show(@NotNull Context context, @NotNull String title, @NotNull String message, @NotNull String buttonLabel, @NotNull Function0<Unit> onConfirm, @NotNull Function0<Unit> onCancel);

    void onScreenData(@NotNull Shortcut shortcut, @NotNull ScreenData screenData);

    void onCodeScan(@NotNull Shortcut shortcut, @Nullable CodeScan codeScan, @NotNull Function0<Unit> callback);

    void onCameraChanged(boolean isFrontCamera);

    // What the capture screens report.

    /** A document was captured. */
    void onSuccess(@NotNull CaptureResult<?> result);

    void onError(@NotNull ErrorBio error);

    /** The selfie screen switched to manual capture: it found no face in time. */
    void onUserClosedCameraManually();

    /** The user left the screen. */
    void onSystemClosedCameraTimeoutSession();

    /** A selfie was captured; the screen closes when onDelivered runs. */
    void onSystemClosedCameraTimeoutSession(@NotNull SelfieResult result, @NotNull Function0<Unit> onDelivered);

    /** The session ran out. */
    void onSystemChangedTypeCameraTimeoutFaceInference();
}
