package io.unico.sdk.capture;

/** What a {@link ResultLoader} loads. */
public final class LoadRequest {
}
