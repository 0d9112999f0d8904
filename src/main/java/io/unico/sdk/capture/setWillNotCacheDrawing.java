package io.unico.sdk.capture;

/** What a {@link setRecentsScreenshotEnabled} gives; its callers use no member of it. */
public interface setWillNotCacheDrawing {
}
