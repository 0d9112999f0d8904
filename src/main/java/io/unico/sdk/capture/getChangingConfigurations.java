/*
 * Key-value contract: store a non-null value under a string key, or look one up, which may yield
 * null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface getChangingConfigurations {

    void onErrorAcessoBio(@NotNull String key, @NotNull Object value);

    @Nullable
    Object onUserClosedCameraManually(@NotNull String key);
}
