/*
 * Has two invoke overloads: one takes a ConsumedValue, the other a String code.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface ValueConsumer {
    void invoke(@NotNull ConsumedValue value);

    void invoke(@NotNull String code);
}
