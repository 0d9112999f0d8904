/*
 * Supplies a non-null HavenHSE instance together with an optional label that may be null.
 */
package io.unico.sdk.capture;

import br.com.makrosystems.haven.HavenHSE;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HavenProvider {
    @NotNull
    HavenHSE getHaven();

    @Nullable
    String getLabel();
}
