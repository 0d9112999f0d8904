/*
 * Declares a reader that pulls two separate nullable string values out of a FieldSource.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface FieldReader
{
    @Nullable
    public abstract String readFirst(@NotNull FieldSource source);
    
    @Nullable
    public abstract String readSecond(@NotNull FieldSource source);
}
