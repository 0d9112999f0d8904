/*
 * Contract exposing an optional Boolean and a boolean test on a nullable CheckTarget.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface NullableBooleanSource {
    @Nullable
    Boolean nullableBoolean();

    boolean test(@Nullable CheckTarget target);
}
