package io.unico.sdk.capture;

/** What a request of {@link getRootWindowInsets} or {@link setPreferKeepClearRects} gives; its callers use no member of it. */
public interface getPreferKeepClearRects {
}
