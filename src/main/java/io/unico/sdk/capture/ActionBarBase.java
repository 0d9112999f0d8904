package io.unico.sdk.capture;

/** Takes a value of type P and answers one of type R. */
public interface ActionBarBase<P, R> {
}
