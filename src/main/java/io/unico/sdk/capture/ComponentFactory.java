/*
 * Declares a factory whose create method returns a non-null CaptureComponent.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public abstract interface ComponentFactory
{
    @NotNull
    public abstract CaptureComponent create();
}
