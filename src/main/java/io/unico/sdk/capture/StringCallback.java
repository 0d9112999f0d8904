/*
 * Callback that receives a single string that may be null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface StringCallback {

    void invoke(@Nullable String value);
}
