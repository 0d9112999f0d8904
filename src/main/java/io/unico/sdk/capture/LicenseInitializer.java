/*
 * Contract for license setup: setConfig takes a LicenseConfig, and initialize receives an Android
 * context, license sources and a token, while onError takes a localization code and reset takes no
 * arguments.
 */
package io.unico.sdk.capture;

import android.content.Context;

import io.unico.liveness.sdk.core.StatusListener;
import io.unico.liveness.sdk.core.model.OzLocalizationCode;
import io.unico.liveness.sdk.security.LicenseSource;
import io.unico.liveness.sdk.security.model.LicensePayload;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface LicenseInitializer {
    /**
     * Returns nothing, so any LicensePayload status reaches the caller only through the listener.
     */
    void initialize(@NotNull Context context, @NotNull List<? extends LicenseSource> sources, @NotNull String token, @NotNull StatusListener<LicensePayload> listener);

    void onError(@NotNull OzLocalizationCode error);

    void reset();

    void setConfig(@NotNull LicenseConfig config);
}
