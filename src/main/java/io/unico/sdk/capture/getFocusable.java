package io.unico.sdk.capture;

/** What a {@link setSaveFromParentEnabled} gives; its callers use no member of it. */
public interface getFocusable {
}
