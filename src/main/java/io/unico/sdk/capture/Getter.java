/*
 * Generic single-method supplier whose get returns a value of type R.
 */
package io.unico.sdk.capture;

public interface Getter<R> {
    R get();
}
