package io.unico.sdk.capture;

/** What a find gives back, around a value of type T. */
public final class Flagged<T> {
}
