/*
 * Groups synchronous queries about one surface. Boolean checks take keys, conditions, attribute
 * bundles or image sources. Two calls give fixed string values, describe builds a string from a
 * flag with an optional value and transform, and reset clears state.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SurfaceCallbacks {

    @Nullable
    Boolean query(@NotNull FlagQuery query);

    @NotNull
    String primaryValue();

    boolean matches(@NotNull CheckCondition condition);

    boolean isEnabled();

    boolean check(@NotNull TextKey key);

    boolean check(@NotNull TransformKey key);

    boolean check(@NotNull AttributeBundle attributes);

    @NotNull
    String describe(@NotNull AvailabilityFlag flag, @Nullable String value, @Nullable TransformSpec transform);

    void reset();

    boolean isDone();

    boolean isDone(@NotNull ImageSource source);

    @Nullable
    Boolean lookup(@Nullable String value);

    @NotNull
    String secondaryValue();
}
