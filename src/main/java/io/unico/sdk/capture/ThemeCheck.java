/*
 * Specialises invoke with setTheme and Boolean type arguments, adding nothing.
 */
package io.unico.sdk.capture;

public interface ThemeCheck extends invoke<setTheme, Boolean> { }
