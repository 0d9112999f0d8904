/*
 * Extends DoubleValueProvider and declares nothing more, so implementers take on exactly that
 * contract.
 */
package io.unico.sdk.capture;

public interface DoubleProvider extends DoubleValueProvider {
}
