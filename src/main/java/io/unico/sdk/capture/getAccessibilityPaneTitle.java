package io.unico.sdk.capture;

/** What a {@link getAutofillId} gives; its callers use no member of it. */
public interface getAccessibilityPaneTitle {
}
