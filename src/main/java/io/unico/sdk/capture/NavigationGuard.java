/*
 * Declares a guard that accepts or rejects a nullable NavigationEntry and gives a nullable allowed
 * flag.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public abstract interface NavigationGuard
{
    public abstract boolean accept(@Nullable NavigationEntry paramNavigationEntry);
    
    @Nullable
    public abstract Boolean isAllowed();
}
