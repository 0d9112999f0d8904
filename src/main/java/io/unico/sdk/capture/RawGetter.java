/*
 * Extends Getter as a raw type, so get returns a plain Object.
 */
package io.unico.sdk.capture;

public interface RawGetter extends Getter { }
