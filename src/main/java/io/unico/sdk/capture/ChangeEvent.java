package io.unico.sdk.capture;

/** A change that a {@link Listeners.ChangeListener} is told of. */
public final class ChangeEvent {
}
