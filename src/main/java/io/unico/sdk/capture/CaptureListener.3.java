package io.unico.sdk.capture;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureListener {
    void close();

    void dismiss();

    @NotNull
    String getName();

    void onResult(@Nullable CaptureResult result);

    void show(@NotNull Context context, @NotNull String title, @NotNull String message, @NotNull String buttonLabel, @NotNull Function0<Unit> onConfirm, @NotNull Function0<Unit> onCancel);
}
