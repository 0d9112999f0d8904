package io.unico.sdk.capture;

/** A value of type T, wrapped. */
public final class Wrapped<T> {
}
