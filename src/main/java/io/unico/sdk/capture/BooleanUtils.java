/*
 * Turns a nullable Boolean into a primitive, treating null as false and otherwise unboxing it.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public final class BooleanUtils {
    public static final boolean orFalse(@Nullable Boolean value) {
        boolean result = value == null ? false : value.booleanValue();
        return result;
    }
}
