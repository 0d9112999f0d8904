package io.unico.sdk.capture;

/** What an {@link EventCallback} receives. */
public final class CallbackEvent {
}
