package io.unico.sdk.capture;

/** What a {@link getColorTextMessage} checks; its callers use no member of it. */
public interface setTheme {
}
