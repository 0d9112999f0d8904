package io.unico.sdk.capture;

/** What a {@link TimeoutCallback} takes; its callers use no member of it. */
public interface setTimeoutSession {
}
