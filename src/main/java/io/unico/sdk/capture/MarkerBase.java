package io.unico.sdk.capture;

/** The base of the marker types, such as {@link HintedMarker}. */
public interface MarkerBase {
}
