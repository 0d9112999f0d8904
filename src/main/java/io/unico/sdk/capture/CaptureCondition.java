/*
 * Declares a capture condition that judges a ConditionInput or a nullable Double, and reports
 * whether it is enabled.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface CaptureCondition
{
    public abstract boolean isAccepted(@NotNull ConditionInput input);
    
    public abstract boolean isEnabled();
    
    public abstract boolean isValueAccepted(@Nullable Double value);
}
