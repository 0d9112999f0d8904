/*
 * Declares a receiver for primary and secondary events, each delivered through its own callback.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public abstract interface EventHandler
{
    public abstract void onSecondaryEvent(@NotNull SecondaryEvent event);
    
    public abstract void onPrimaryEvent(@NotNull PrimaryEvent event);
}
