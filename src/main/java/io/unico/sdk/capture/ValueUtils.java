package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public final class ValueUtils {
    /**
     * Safely unboxes a nullable Boolean to a primitive boolean.
     * If null, returns false.
     */
    public static final boolean toPrimitive(@Nullable Boolean value) {
        return value != null ? value.booleanValue() : false;
    }

    @org.jetbrains.annotations.NotNull
    public static final java.lang.Object orFalse(@Nullable String value) {
        return value != null ? value : Boolean.FALSE;
    }
}
