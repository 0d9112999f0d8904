/*
 * Specialises invoke with onSuccess and Object type arguments and adds nothing.
 */
package io.unico.sdk.capture;

public interface LocaleTypes extends invoke<onSuccess, Object> { }
