/*
 * Getter specialised to Boolean, adding no members of its own.
 */
package io.unico.sdk.capture;

public interface BooleanGetter extends Getter<Boolean> { }
