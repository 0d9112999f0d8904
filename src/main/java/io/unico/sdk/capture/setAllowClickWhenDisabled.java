package io.unico.sdk.capture;

/** The configuration that a {@link setSaveEnabled} reads; its callers use no member of it. */
public interface setAllowClickWhenDisabled {
}
