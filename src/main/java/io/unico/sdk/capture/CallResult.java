package io.unico.sdk.capture;

/** The result of a call, carrying a value of type T. */
public final class CallResult<T> {
}
