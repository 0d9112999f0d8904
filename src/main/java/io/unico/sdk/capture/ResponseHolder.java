package io.unico.sdk.capture;

/** Holds a response of type T. */
public final class ResponseHolder<T> {
}
