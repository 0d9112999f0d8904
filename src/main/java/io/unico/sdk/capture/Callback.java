/*
 * Generic one-argument function whose input and returned result may both be null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface Callback<P, R> {
    @Nullable
    R invoke(@Nullable P input);
}
