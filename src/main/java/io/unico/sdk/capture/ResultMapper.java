package io.unico.sdk.capture;

/** Maps a P to an R, as {@link DatabaseCheck} does. */
public interface ResultMapper<P, R> {
}
