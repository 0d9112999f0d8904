package io.unico.sdk.capture;

/** The primary event of an {@link EventHandler}. */
public final class PrimaryEvent {
}
