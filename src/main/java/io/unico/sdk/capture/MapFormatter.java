/*
 * Declares a formatter that turns a map of values into a non-null string.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract interface MapFormatter
{
    @NotNull
    public abstract String format(@NotNull Map<Object, ? extends Object> values);
}
