/*
 * Declares a fluent builder for the capture camera: each setter returns the builder so calls can
 * be chained, and build() turns the collected settings into a UnicoCheckCamera.
 */
package com.privora.acessobio_android.onboarding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.models.Environment;
import com.privora.acessobio_android.onboarding.types.OriginType;

public interface IAcessoBioBuilder {

    IAcessoBioBuilder setAutoCapture(@NonNull boolean autoCapture);

    IAcessoBioBuilder setSmartFrame(@NonNull boolean smartFrame);

    IAcessoBioBuilder setEnvironment(@NonNull Environment environment);

    IAcessoBioBuilder setLocale(@NonNull LocaleTypes locale);

    IAcessoBioBuilder setOrigin(@NonNull OriginType originType, @NonNull String origin);

    /**
     * The timeout is given in seconds as a double, so fractional values can be passed.
     */
    IAcessoBioBuilder setTimeoutSession(@NonNull double seconds);

    IAcessoBioBuilder setTheme(@Nullable IAcessoBioTheme theme);

    UnicoCheckCamera build();
}
