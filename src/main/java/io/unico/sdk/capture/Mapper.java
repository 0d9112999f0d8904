/*
 * Generic single-method function turning an input of type P into a result of type R.
 */
package io.unico.sdk.capture;

public interface Mapper<P, R> {
    R apply(P input);
}
