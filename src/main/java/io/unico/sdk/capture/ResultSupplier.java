/*
 * Generic zero-argument supplier whose invoke returns a value of type R.
 */
package io.unico.sdk.capture;

public interface ResultSupplier<R> {
    R invoke();
}
