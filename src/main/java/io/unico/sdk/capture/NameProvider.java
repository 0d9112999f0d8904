/*
 * Supplies a NameInfo on request, marked never null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface NameProvider {

    @NotNull
    NameInfo name();
}
