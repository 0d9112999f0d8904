package io.unico.sdk.capture;

/** Adapts a server's error response for a {@link ResponseHandler}. */
public interface ErrorResponseAdapter {
}
