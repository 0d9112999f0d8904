/*
 * Adds no members to MarkerBase, so it only narrows that type.
 */
package io.unico.sdk.capture;

public interface HintedMarker extends MarkerBase {
}
