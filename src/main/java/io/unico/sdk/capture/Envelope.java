package io.unico.sdk.capture;

/** What a search gives back, around the items of type T. */
public final class Envelope<T> {
}
