/*
 * read delegates to getValue, so implementers supply getValue only; either may return null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface ValueSource {
    @Nullable
    Double getValue();

    @Nullable
    default Double read() {
        return getValue();
    }
}
