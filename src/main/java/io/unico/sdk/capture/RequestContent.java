/*
 * Exposes a request's non-null string body and its non-null map of string headers.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface RequestContent {
    @NotNull
    String getBody();

    @NotNull
    Map<String, String> getHeaders();
}
