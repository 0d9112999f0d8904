package io.unico.sdk.capture;

/** The end that a {@link Listeners.ChangeListener} is told of. */
public final class CompletionEvent {
}
