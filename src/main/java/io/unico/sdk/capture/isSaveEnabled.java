package io.unico.sdk.capture;

/** The state that a {@link setSaveEnabled} gives and takes; its callers use no member of it. */
public interface isSaveEnabled {
}
