package io.unico.sdk.capture;

/** The secondary event of an {@link EventHandler}. */
public final class SecondaryEvent {
}
