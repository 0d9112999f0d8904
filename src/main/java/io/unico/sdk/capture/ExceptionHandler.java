package io.unico.sdk.capture;

/** Handles the exceptions that a {@link ResponseHandler} meets. */
public interface ExceptionHandler {
}
