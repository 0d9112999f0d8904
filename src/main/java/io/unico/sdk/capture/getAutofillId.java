/*
 * Fixes the mapper to take a nullable Boolean and return getAccessibilityPaneTitle.
 */
package io.unico.sdk.capture;

public interface getAutofillId extends getAutofillHints<Boolean, getAccessibilityPaneTitle> {}
