package io.unico.sdk.capture;

/** What a {@link getAutofillType} gives; its callers use no member of it. */
public interface getKeepScreenOn {
}
