package io.unico.sdk.capture;

/** Gives a result of type R for a request of type P. */
public interface AutofillSource<P, R> {
}
